/*
 * Stand-in for the UnionPay payment plugin's drawable factory: builds the state lists, gradients
 * and shapes that DrawableCache describes with the values of DrawableTables.
 */
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class DrawableUtils {

    private static final int SHADOW_COLOR = 0x40000000;

    /**
     * A null part is left out of the list; the normal part, if any, serves every other state.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable focused,
            Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            drawable.addState(new int[] {android.R.attr.state_focused}, focused);
        }
        if (disabled != null) {
            drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        }
        if (normal != null) {
            drawable.addState(new int[] {}, normal);
        }
        return drawable;
    }

    /**
     * A top-to-bottom gradient of the colours at the stops, outlined with a 1 px stroke. It lies
     * over a shadow that shows past its left, top, right and bottom edges by the last four values.
     */
    public static Drawable createGradientDrawable(int strokeColor, int[] colors, float[] stops,
            float shadowLeft, float shadowTop, float shadowRight, float shadowBottom) {
        GradientDrawable face = new GradientDrawable();
        face.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        face.setColors(colors, stops);
        face.setStroke(1, strokeColor);
        GradientDrawable shadow = new GradientDrawable();
        shadow.setColor(SHADOW_COLOR);
        LayerDrawable drawable = new LayerDrawable(new Drawable[] {shadow, face});
        drawable.setLayerInset(1, (int) shadowLeft, (int) shadowTop, (int) shadowRight, (int) shadowBottom);
        return drawable;
    }

    /**
     * A filled rectangle with rounded corners. A negative padding leaves the padding unset.
     */
    public static Drawable createShapeDrawable(int fillColor, int padding, float cornerRadius) {
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(fillColor);
        if (padding >= 0) {
            drawable.setPadding(padding, padding, padding, padding);
        }
        return drawable;
    }
}
