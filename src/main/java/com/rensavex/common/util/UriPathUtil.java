/*
 * Turns a Uri into a file path. A file Uri gives its path directly, a content Uri is queried
 * through the content resolver for the MediaStore data column, and any other scheme gives null.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri -> 文件路径
 */
public class UriPathUtil {

    private static final String TAG = LogUtil.prefixTag("UriPathUtil");

    /**
     * The file path of a file:// Uri, or the MediaStore data column of a content:// Uri; null when
     * the Uri names no readable file.
     */
    public static String getPath(Context context, Uri uri) {
        // Schemes are compared ignoring case, and a Uri with no scheme fails both checks and
        // yields null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider returns no data column, and that case
                // maps to null.
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
            return null;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getPath: " + uri, e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
