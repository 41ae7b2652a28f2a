/*
 * Horizontal LinearLayout that gives width to its last children first, so the earlier children
 * shrink when space runs short. onMeasure lets LinearLayout measure as usual, then measures the
 * children again from last to first. Each child is capped at the width its later siblings leave,
 * found through computeChildEdge. Vertical orientation keeps the default measure.
 */
package com.rensavex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 排在后面的子view优先呈现的 LinearLayout
 * 即当 LinearLayout 内的 view 个数超过可显示行数时，自动显示后面的 view
 * 当前仅支持横向排列，即 orientation = horizontal
 */
public class RearFirstLinearLayout extends LinearLayout {

    int childLimit;
    int nextAvailableWidth;
    int heightOffset;
    int maxChildHeight;

    public RearFirstLinearLayout(Context context) {
        this(context, null);
    }

    public RearFirstLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isHorizontal() {
        return this.getOrientation() == HORIZONTAL;
    }

    /**
     * Returns where child index's space ends inside the padding: the inner width minus the
     * measured widths and horizontal margins of every later child, worked out by recursion. The
     * backwards loop has already measured those later children again.
     */
    public int computeChildEdge(int index, int childCount, int limitWidth) {
        if (index < childCount - 1) {
            View child = getChildAt(index + 1);
            MarginLayoutParams childMargin = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            return computeChildEdge(index + 1, childCount, limitWidth) - childWidth - childMargin.leftMargin - childMargin.rightMargin;
        } else {
            return limitWidth - getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isHorizontal()) {
            // vertical 不需要做什么
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.getMeasuredHeight();
        int count = getChildCount();

        int totalWidth = getPaddingLeft() + getPaddingRight();
        nextAvailableWidth = 0;
        childLimit = 0;
        heightOffset = 0;
        maxChildHeight = 0;


        int tmpWidth = width;
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Height spec 0 is UNSPECIFIED, and the width cap stops at 0. Example: width 300 with
            // children A, B and C: C may take 300 and takes 120, B may take 180 and takes 150, and
            // A gets at most 30.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(tmpWidth, 0), MeasureSpec.AT_MOST), 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams childMarginLayoutParams = (MarginLayoutParams) child.getLayoutParams();

            totalWidth += childWidth + childMarginLayoutParams.leftMargin + childMarginLayoutParams.rightMargin;
            childLimit = this.computeChildEdge(i, count, width);
            nextAvailableWidth = childLimit - childWidth - childMarginLayoutParams.leftMargin - childMarginLayoutParams.rightMargin;
            tmpWidth = nextAvailableWidth;
            maxChildHeight = heightOffset + childHeight;
        }

        // The width is the children's total plus padding, capped at the spec size. LinearLayout's
        // measured height is kept.
        if (totalWidth > width) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(totalWidth, height);
        }

    }
}
