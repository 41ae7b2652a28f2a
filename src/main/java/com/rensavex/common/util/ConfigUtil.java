/*
 * Gives SDK code the values that the host app declares as meta-data in its manifest, looked up by
 * key in the application's own package. Every failure gives null: no meta-data block, an unknown
 * key or a package that is not found. Callers therefore test for null instead of catching an
 * exception.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's &lt;meta-data&gt; values from its manifest.
 */
public class ConfigUtil {

    private static final String TAG = LogUtil.prefixTag("ConfigUtil");

    /**
     * Returns the meta-data value as text, or null when the key is absent. A numeric value such as
     * android:value="1" is stored as an Integer, so the value is read with get() and turned into
     * a String rather than read with getString().
     */
    public static String getConfig(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // Any stored type is turned into text with String.valueOf, so a boolean gives "true"
            // or "false" and a float 1.5 gives "1.5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warnWithThrowable(TAG, "getConfig: " + key, e);
            return null;
        }
    }
}
