/*
 * ListView that sets its own height to the sum of its rows' natural heights, capped at maxHeight.
 * updateHeight asks the adapter for every row, measures each one unconstrained and writes the
 * capped total into the layout params. Once setMaxHeight has given a non-zero cap, onLayout
 * repeats this after each layout.
 */
package com.rensavex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 改 ListView 可以根据 item 高度来动态调整自身高度
 * 
 */
public class DynamicHeightListView extends ListView {
    /**
     * Upper bound in pixels for the computed height. While it is 0, onLayout skips the resize.
     */
    private int maxHeight = 0;

    public DynamicHeightListView(Context context) {
        super(context);
    }

    public DynamicHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateHeight() {
        ListAdapter adapter = this.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh row, so each call inflates and
            // measures every row.
            View item = adapter.getView(i, null, this);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        // Example: rows of 60, 60 and 80 give 200, so with maxHeight 150 the list is 150 tall and
        // scrolls the rest.
        if (totalHeight > maxHeight) {
            totalHeight = maxHeight;
        }

        // Needs existing layout params, which the view has once a parent has added it.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = totalHeight;
        this.setLayoutParams(params);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (maxHeight == 0) {
            return;
        }
        updateHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
