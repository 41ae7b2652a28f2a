/*
 * Provides bitmap helpers. compressImage shrinks a picture file and re-encodes it as JPEG,
 * decodeScaled loads and resizes a packaged asset, and toDrawable wraps a bitmap and can clip it
 * to an oval. compressImage decodes twice, in a fixed order: a bounds-only pass picks a sample
 * size, then the real decode runs, so large pictures are never loaded at full size. Streams are
 * closed through IoUtils.closeAll in finally blocks.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    private static final String TAG = LogUtil.prefixTag("ImageUtil");
    private static final String ASSETS_PREFIX = "assets/";
    /**
     * Longest side of a compressed image; larger pictures are decoded at a power-of-two fraction.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Quality on the 0 to 100 scale that Bitmap.compress takes.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * Decodes the image at srcPath, shrunk until its longest side is at most MAX_SIDE, and writes
     * it as a JPEG to destPath.
     *
     * @return the written file
     * @throws IOException when the image cannot be decoded or written
     */
    public static File compressImage(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // allocated and the returned bitmap is null.
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Doubles sampleSize until the longest side fits, using integer division. E.g. 4000x3000
        // gives 4000, then 2000, then 1000 at sampleSize 4, so the result is about 1000x750. If
        // the bounds pass fails, both sizes are -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The same options object is reused, so this flag must be cleared or the second decode
        // would also return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing,
            // FileOutputStream throws, and that is an IOException to the caller.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot compress " + srcPath);
            }
        } finally {
            // The stream is closed and the bitmap recycled whether compress succeeds or throws;
            // the bitmap cannot be drawn after recycle.
            IoUtils.closeAll(out);
            bitmap.recycle();
        }
        return dest;
    }

    /**
     * Decodes a packaged asset and scales it by scale. fileName may start with "assets/", as in a
     * class-loader path; the AssetManager path is the part after it.
     *
     * @return the scaled bitmap, or null when the asset cannot be read or decoded
     */
    public static Bitmap decodeScaled(Context context, String fileName, float scale) {
        // E.g. "assets/img/a.png" opens "img/a.png", while "img/a.png" is used as it is.
        String path = fileName.startsWith(ASSETS_PREFIX) ? fileName.substring(ASSETS_PREFIX.length()) : fileName;
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Rounds and clamps each side to at least 1, because createScaledBitmap rejects a zero
            // size; e.g. 3x3 at scale 0.1 gives 1x1.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            LogUtil.warnWithThrowable(TAG, "decodeScaled: " + fileName, e);
            return null;
        } finally {
            IoUtils.closeAll(in);
        }
    }

    /**
     * Wraps bitmap in a drawable; rounded clips it to a circle (an ellipse for a non-square
     * bitmap).
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap, boolean rounded) {
        if (!rounded) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        // ARGB_8888 has an alpha channel, so the area outside the oval stays transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the bitmap's own pixels; CLAMP matters only outside its bounds, and
        // the oval below never reaches there because it spans exactly the bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return new BitmapDrawable(context.getResources(), output);
    }
}
