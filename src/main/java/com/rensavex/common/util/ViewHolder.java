/*
 * Caches one row view and its child views for list adapters. get either recovers the holder stored
 * in a recycled view's tag or inflates a new row, and findView looks each child up by id name once
 * and then serves it from a map.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter row holder: the row view is inflated once by layout name, tagged with its holder, and
 * child views found by id name are cached.
 */
public class ViewHolder {

    private final View rootView;
    private final Map<String, View> views = new HashMap<String, View>();

    private ViewHolder(View rootView) {
        this.rootView = rootView;
        // Storing the holder in the tag is what lets get reuse it when the view comes back as
        // convertView.
        rootView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates layoutName for parent when there is none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, String layoutName) {
        // A convertView whose tag is not a ViewHolder is not reused, and a fresh row is inflated
        // instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(ResourceUtil.inflateLayout(context, layoutName, parent));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(String idName) {
        View view = views.get(idName);
        // A lookup that found nothing stores null, which looks the same as a miss, so that lookup
        // repeats on every call.
        if (view == null) {
            view = ResourceUtil.findView(rootView, idName);
            views.put(idName, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }
}
