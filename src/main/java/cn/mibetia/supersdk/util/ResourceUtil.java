/*
 * Resolves resources by name instead of by compiled R constants, always through getIdentifier in
 * the context's own package. The typed getters only choose the resource type. getString,
 * formatString, getDrawable, inflate and the find methods first resolve the id and then call the
 * usual Android API with it.
 */
package cn.mibetia.supersdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Looks resources up by name in the application's package. An unknown name gives id 0.
 */
public class ResourceUtil {

	/**
	 * getPackageName makes the lookup happen under the application's package name.
	 */
	private static int getIdentifier(Context c, String name, String type) {
		return c.getResources().getIdentifier(name, type, c.getPackageName());
	}

	public static int getId(Context c, String name) {
		return getIdentifier(c, name, "id");
	}

	public static int getDrawableId(Context c, String name) {
		return getIdentifier(c, name, "drawable");
	}

	public static int getColorId(Context c, String name) {
		return getIdentifier(c, name, "color");
	}

	public static int getDimenId(Context c, String name) {
		return getIdentifier(c, name, "dimen");
	}

	public static int getAnimId(Context c, String name) {
		return getIdentifier(c, name, "anim");
	}

	public static int getMipmapId(Context c, String name) {
		return getIdentifier(c, name, "mipmap");
	}

	public static String getString(Context c, String name) {
		// An unknown name gives id 0, which getString does not accept, so the call throws
		// Resources.NotFoundException rather than returning null.
		return c.getString(getIdentifier(c, name, "string"));
	}

	public static String formatString(Context c, String formatName, Object... args) {
		return c.getString(getIdentifier(c, formatName, "string"), args);
	}

	public static Drawable getDrawable(Context c, String name) {
		return c.getResources().getDrawable(getDrawableId(c, name));
	}

	/**
	 * The view is not attached to parent, which only supplies the layout parameters and may be null.
	 */
	public static View inflate(Context c, String layoutName, ViewGroup parent) {
		// With a null parent, the layout_ attributes of the layout's root have no parent to apply
		// them, so they are dropped.
		return LayoutInflater.from(c).inflate(getIdentifier(c, layoutName, "layout"), parent, false);
	}

	public static View findView(Activity a, String idName) {
		// This searches the activity's content view, so it finds nothing before setContentView.
		return a.findViewById(getId(a, idName));
	}

	public static View findChildView(View root, String idName) {
		return root.findViewById(getId(root.getContext(), idName));
	}
}
