/*
 * Converts between dp, sp and pixels using the context's display metrics, where density is pixels
 * per dp, so at density 2.0 one dp is two pixels.
 */
package com.rensavex.common.util;

import android.content.Context;

/**
 * dp / sp / px 转换
 */
public class DensityUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp -> px, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * dp -> px, unrounded.
     */
    public static float toPx(Context context, float dp) {
        return dp * getDensity(context);
    }

    /**
     * px -> dp.
     */
    public static float toDip(Context context, float px) {
        return px / getDensity(context);
    }

    /**
     * sp -> px, following the user's font scale.
     */
    public static float spToPx(Context context, float sp) {
        // scaledDensity includes the user's font size, so at density 2 and font scale 1.3, 10 sp
        // gives 26 px while 10 dp gives 20.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
