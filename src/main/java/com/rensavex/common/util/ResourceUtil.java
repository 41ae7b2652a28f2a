/*
 * Resolves resources by name at runtime, not through R constants. Each lookup builds an id from
 * the name, a type string and the app package, then passes it to Resources, LayoutInflater or
 * findViewById. Nothing is cached, so every call repeats the name lookup. Unknown names therefore
 * surface wherever the id is finally used.
 */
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
 * Methods named ...Id / ...Res return resource ids; getColor returns the colour value.
 */
@SuppressWarnings("deprecation") // the single-argument lookups also run below API 23 (minSdk 19)
public class ResourceUtil {

    public static int getIdentifier(Context c, String name, String defType) {
        // Unqualified names resolve in the calling app's package, which c.getPackageName() gives.
        return c.getResources().getIdentifier(name, defType, c.getPackageName());
    }

    // ---------------------- ids ------------------------

    public static int getLayoutId(Context c, String name) {
        return getIdentifier(c, name, "layout");
    }

    public static int getDrawableId(Context c, String name) {
        return getIdentifier(c, name, "drawable");
    }

    public static int getStyleId(Context c, String name) {
        return getIdentifier(c, name, "style");
    }

    public static int getAnimId(Context c, String name) {
        return getIdentifier(c, name, "anim");
    }

    public static int getDimenId(Context c, String name) {
        return getIdentifier(c, name, "dimen");
    }

    /**
     * Returns only the id; the array itself is then read with getStringArray or getIntArray.
     */
    public static int getArrayRes(Context c, String name) {
        return getIdentifier(c, name, "array");
    }

    public static int getMenuId(Context c, String name) {
        return getIdentifier(c, name, "menu");
    }

    // ---------------------- values ------------------------

    public static String getString(Context c, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException instead
        // of returning null.
        return c.getResources().getString(getIdentifier(c, name, "string"));
    }

    /**
     * String.format of the string resource name with args.
     */
    public static String getFormattedString(Context c, String name, Object... args) {
        // args fill the format specifiers in the resource text in the default locale, e.g. "Hi %s"
        // with "Ann" gives "Hi Ann".
        return String.format(getString(c, name), args);
    }

    /**
     * The ARGB value of colour resource name.
     */
    public static int getColor(Context c, String name) {
        // As with getString, an unknown name throws rather than returning a colour.
        return c.getResources().getColor(getIdentifier(c, name, "color"));
    }

    public static ColorStateList getColorStateList(Context c, String name) {
        return c.getResources().getColorStateList(getIdentifier(c, name, "color"));
    }

    public static Drawable getDrawable(Context c, String name) {
        // The single-argument getDrawable applies no theme, so theme attributes inside the
        // drawable are not resolved.
        return c.getResources().getDrawable(getDrawableId(c, name));
    }

    // ---------------------- views ------------------------

    /**
     * Inflates layout layoutName. A non-null parent supplies the layout params; the view is not
     * added to it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflateLayout(Context c, String layoutName, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the view itself; the unchecked cast means
        // a wrong T throws ClassCastException at the caller's assignment.
        return (T) LayoutInflater.from(c).inflate(getLayoutId(c, layoutName), parent, false);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, String idName) {
        // The id name is looked up in the activity's package and searched in its view hierarchy.
        return (T) activity.findViewById(getIdentifier(activity, idName, "id"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, String idName) {
        // Uses the root's own context for the lookup, so no activity is needed.
        return (T) root.findViewById(getIdentifier(root.getContext(), idName, "id"));
    }

    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    public static void setVisible(View v, boolean visible) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the view pad itself for the system bars and asks for the insets again.
     */
    public static void fitSystemWindows(View v) {
        v.setFitsSystemWindows(true);
        // Setting the flag alone does not re-send insets already dispatched; the request makes the
        // system send them again.
        v.requestFitSystemWindows();
    }
}
