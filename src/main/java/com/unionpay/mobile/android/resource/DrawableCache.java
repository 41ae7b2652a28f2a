/*
 * Builds drawables from integer ids and keeps their shared constant states in a process-wide cache
 * held by weak references. The thousands part of an id picks how it is built: 2xxx combines other
 * ids into a state drawable, 3xxx makes a gradient and 4xxx makes a shape, each from the
 * DrawableTables row at id % 1000. Any other id, or a case that yields null, is read as an image
 * from the packaged assets/data.bin through an 8-byte index entry. Callers get the instance
 * through getInstance; clearCache recycles cached bitmaps and drops the singleton, so the next
 * getInstance starts over.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mobile.android.utils.DrawableUtils;
import com.unionpay.utils.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class DrawableCache {
    /**
     * Created lazily by getInstance and set back to null by clearCache.
     */
    private static DrawableCache instance = null;

    /**
     * Maps an id to the ConstantState of its last built drawable. Weak references let unused
     * entries be collected, and getDrawable removes such an entry on its next lookup.
     */
    private HashMap<Integer, WeakReference<Drawable.ConstantState>> cache = null;
    
    /**
     * Context from the first getInstance call; its Resources back every BitmapDrawable and
     * NinePatchDrawable built here.
     */
    private Context appContext = null;

    private DrawableCache(Context context) {
        cache = new HashMap<Integer, WeakReference<Drawable.ConstantState>>();
        appContext = context;
    }

    /**
     * Later calls return the same instance and ignore their context until clearCache resets it.
     */
    public static DrawableCache getInstance(Context context) {
        if (instance == null)
            instance = new DrawableCache(context);

        return instance;
    }

    /**
     * Returns a new drawable for the id, or null if the id is negative or cannot be built. A width
     * or height of -1 means unspecified; the sizes only affect asset images and are passed on to
     * each part of a 2xxx drawable. A cache hit is keyed by id alone, so the size arguments are
     * not reapplied then.
     */
    public Drawable getDrawable(int drawableId, int width, int height) {
        // Negative ids, such as the -1 slots in DrawableTables.partIds, give null, which
        // createStateDrawable then receives for an absent part.
        if (drawableId < 0)
            return null;

        WeakReference<Drawable.ConstantState> ref = cache.get(drawableId);
        Drawable.ConstantState state;
        if (ref != null) {
            if ((state = ref.get()) != null)
                return state.newDrawable();

            // The referent was collected, so the stale entry is dropped and the drawable is
            // rebuilt below.
            cache.remove(drawableId);
        }

        Drawable drawable = null;

        int index = drawableId % 1000;
        int prefix = drawableId / 1000;
        // 3004 gives prefix 3 and index 4. Other ranges, such as 1000-1999, and any case yielding
        // null fall through to the asset lookup.
        switch (prefix * 1000) {
        case 2000:
            // Only the first four entries of the row are read. Each part goes through getDrawable,
            // so each part is also cached under its own id.
            int[] ids = DrawableTables.partIds[index];
            drawable = DrawableUtils.createStateDrawable(
                    getDrawable(ids[0], width, height),
                    getDrawable(ids[1], width, height),
                    getDrawable(ids[2], width, height),
                    getDrawable(ids[3], width, height));
            break;
        case 3000:
            int strokeColor = DrawableTables.strokeStyles[index];
            int[] gradientColors = DrawableTables.gradientColors[index];
            float[] gradientStops = DrawableTables.gradientStops[index];
            // Four floats, unpacked in order as the last four arguments of createGradientDrawable.
            float[] shadowStyle = DrawableTables.shadowParams[index];
            drawable = DrawableUtils.createGradientDrawable(strokeColor, gradientColors, gradientStops,
                    shadowStyle[0], shadowStyle[1], shadowStyle[2], shadowStyle[3]);
            break;
        case 4000:
            drawable = DrawableUtils.createShapeDrawable(
                    DrawableTables.fillColors[index],
                    DrawableTables.paddings[index],
                    DrawableTables.cornerRadii[index]);
            break;
        }

        if (drawable == null) {
            InputStream assetStream = ResourceAnchor.class.getClassLoader().getResourceAsStream("assets/data.bin");
            DataInputStream dataStream = new DataInputStream(assetStream);

            try {
                // Index entries are 8 bytes each, and the entry for id 1000 starts at byte 0 of
                // the asset. So id 1005 starts its entry at byte 40.
                int offset = (drawableId - 1000) * 8;
                int n = offset;
                while (true) {
                    long skipped = dataStream.skip(n);
                    // It may move none, as at the end of the file; readByte then moves one byte or
                    // throws EOFException.
                    if (skipped == 0 && n > 0) {
                        dataStream.readByte();
                        skipped = 1;
                    }
                    // skip may move fewer bytes than asked, so the loop repeats with the remainder
                    // until the stream sits at the index entry.
                    if (skipped < n) {
                        n = (int) (n - skipped);
                        continue;
                    }

                    // at the index entry: data offset and data size
                    int dataOffset = dataStream.readInt();
                    int dataSize = dataStream.readInt();

                    // skip to the image data
                    n = dataOffset - (offset + 8);
                    // dataOffset is absolute, but after reading the entry the stream is at offset
                    // + 8, so the distance is relative. Id 1005 with dataOffset 1200 skips 1200 -
                    // 48 = 1152 bytes.
                    while (true) {
                        long skipped2 = dataStream.skip(n);
                        if (skipped2 == 0 && n > 0) {
                            dataStream.readByte();
                            skipped2 = 1;
                        }
                        if (skipped2 < n) {
                            n = (int) (n - skipped2);
                            continue;
                        }

                        // at start of the image data
                        dataStream.mark(dataSize);
                        Bitmap bitmap = BitmapFactory.decodeStream(dataStream);

                        Rect padding = new Rect();
                        // Only plain bitmaps are resized; a nine-patch is wrapped at its decoded
                        // size together with its chunk.
                        if (bitmap.getNinePatchChunk() == null) {
                            if (-1 != height && -1 != width) {
                                // Both sizes are given, so the image is stretched to exactly width
                                // by height, ignoring its aspect ratio.
                                Bitmap bitmapScale = Bitmap.createScaledBitmap(
                                        bitmap, width, height, true);
                                // createScaledBitmap can return the source itself when the size
                                // already matches, so the source is recycled only when a new
                                // bitmap was made.
                                if (bitmapScale != bitmap)
                                    bitmap.recycle();
                                drawable = new BitmapDrawable(
                                        appContext.getResources(), bitmapScale);
                            } else if (-1 != height && -1 == width) {
                                // Width follows the aspect ratio: a 200x100 image asked for height
                                // 50 gets width 200 / 100 * 50 = 100. The float cast stops the
                                // ratio from being truncated to an integer first.
                                width = (int) (((float) bitmap.getWidth())
                                        / bitmap.getHeight() * height);
                                LogUtils.debug("img", "w=" + width + ",h=" + height);
                                Bitmap bitmapScale = Bitmap.createScaledBitmap(
                                        bitmap, width, height, true);

                                if (bitmapScale != bitmap)
                                    bitmap.recycle();
                                drawable = new BitmapDrawable(
                                        appContext.getResources(), bitmapScale);
                            } else if (-1 != width && -1 == height) {
                                // Same as above with the roles swapped: a 200x100 image asked for
                                // width 100 gets height 100 / 200 * 100 = 50.
                                height = (int) (((float) bitmap.getHeight())
                                        / bitmap.getWidth() * width);
                                Bitmap bitmapScale = Bitmap.createScaledBitmap(
                                        bitmap, width, height, true);

                                if (bitmapScale != bitmap)
                                    bitmap.recycle();
                                drawable = new BitmapDrawable(
                                        appContext.getResources(), bitmapScale);
                            } else {
                                // Neither size is given, so the decoded bitmap is used unscaled.
                                drawable = new BitmapDrawable(
                                        appContext.getResources(), bitmap);
                            }
                        } else {
                            // padding is an empty Rect, passed as the nine-patch padding.
                            drawable = new NinePatchDrawable(
                                    appContext.getResources(), bitmap,
                                    bitmap.getNinePatchChunk(), padding, null);
                        }

                        dataStream.close();
                        assetStream.close();
                        break;
                    }

                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure, such as EOFException from readByte past the end, makes the call
                // return null and leaves nothing cached.
                drawable = null;
                try {
                    dataStream.close();
                } catch (IOException closeError) {
                    // nothing more to release
                }
            }
        }

        if (drawable != null) {
            // Only the ConstantState is kept, and weakly; later hits build new drawables from it
            // instead of holding this instance.
            ref = new WeakReference<Drawable.ConstantState>(drawable.getConstantState());
            cache.put(drawableId, ref);
        }

        return drawable;
    }

    public void clearCache() {
        // Each live state's bitmap is reached through a new drawable that shares it, then
        // recycled. Drawables already handed out from these states therefore lose their bitmap
        // too.
        for (WeakReference<Drawable.ConstantState> ref : cache.values()) {
            Drawable.ConstantState state = ref.get();
            if (state != null) {
                Drawable drawable = state.newDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable; 
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    bitmap.recycle();
                }
            }
        }

        cache.clear();
        // Dropping the singleton lets the next getInstance build an empty cache with a new
        // context.
        instance = null;
    }
}
