package com.rensavex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Looks resources up by name: every name goes through
 * Resources.getIdentifier(name, type, context.getPackageName()), which gives 0 for an unknown name.
 * Methods named ...Id / ...Res return resource ids; getColor and getColorRes return the colour
 * value.
 */
@SuppressWarnings("deprecation") // the single-argument lookups also run below API 23 (minSdk 19)
public class ResourceUtil {

    public static int getIdentifier(Context c, String name, String defType) {
        return c.getResources().getIdentifier(name, defType, c.getPackageName());
    }

    // ---------------------- ids ------------------------

    public static int getLayoutId(Context c, String name) {
        return getIdentifier(c, name, "layout");
    }

    public static int getLayoutRes(Context c, String name) {
        return getLayoutId(c, name);
    }

    public static int getDrawableId(Context c, String name) {
        return getIdentifier(c, name, "drawable");
    }

    public static int getDrawableRes(Context c, String name) {
        return getDrawableId(c, name);
    }

    public static int getStyleId(Context c, String name) {
        return getIdentifier(c, name, "style");
    }

    public static int getStyleRes(Context c, String name) {
        return getStyleId(c, name);
    }

    public static int getAnimId(Context c, String name) {
        return getIdentifier(c, name, "anim");
    }

    public static int getAnimRes(Context c, String name) {
        return getAnimId(c, name);
    }

    public static int getDimenId(Context c, String name) {
        return getIdentifier(c, name, "dimen");
    }

    public static int getDimenRes(Context c, String name) {
        return getDimenId(c, name);
    }

    public static int getArrayRes(Context c, String name) {
        return getIdentifier(c, name, "array");
    }

    public static int getMenuId(Context c, String name) {
        return getIdentifier(c, name, "menu");
    }

    // ---------------------- values ------------------------

    public static String getString(Context c, String name) {
        return c.getResources().getString(getIdentifier(c, name, "string"));
    }

    public static String getStringRes(Context c, String name) {
        return getString(c, name);
    }

    /**
     * String.format of the string resource name with args.
     */
    public static String getFormattedString(Context c, String name, Object... args) {
        return String.format(getString(c, name), args);
    }

    public static String format(Context c, String name, Object... args) {
        return getFormattedString(c, name, args);
    }

    /**
     * The ARGB value of colour resource name.
     */
    public static int getColor(Context c, String name) {
        return c.getResources().getColor(getIdentifier(c, name, "color"));
    }

    public static int getColorRes(Context c, String name) {
        return getColor(c, name);
    }

    public static ColorStateList getColorStateList(Context c, String name) {
        return c.getResources().getColorStateList(getIdentifier(c, name, "color"));
    }

    public static Drawable getDrawable(Context c, String name) {
        return c.getResources().getDrawable(getDrawableId(c, name));
    }

    // ---------------------- views ------------------------

    /**
     * Inflates layout layoutName. A non-null parent supplies the layout params; the view is not
     * added to it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflateLayout(Context c, String layoutName, ViewGroup parent) {
        return (T) LayoutInflater.from(c).inflate(getLayoutId(c, layoutName), parent, false);
    }

    public static View inflate(Context c, String layoutName, ViewGroup parent) {
        return inflateLayout(c, layoutName, parent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, String idName) {
        return (T) activity.findViewById(getIdentifier(activity, idName, "id"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, String idName) {
        return (T) root.findViewById(getIdentifier(root.getContext(), idName, "id"));
    }

    public static <T extends View> T findViewByName(Activity activity, String idName) {
        return findView(activity, idName);
    }

    public static <T extends View> T findViewByName(View root, String idName) {
        return findView(root, idName);
    }

    public static <T extends View> T findChildView(View root, String idName) {
        return findView(root, idName);
    }

    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    public static void setVisible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the view pad itself for the system bars and asks for the insets again.
     */
    public static void fitSystemWindows(View v) {
        v.setFitsSystemWindows(true);
        v.requestFitSystemWindows();
    }
}
