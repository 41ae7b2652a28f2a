/*
 * RadioGroup that places its children left to right and wraps them onto a new row when the next
 * child would overflow the inner width. onMeasure measures every child, groups them into rows and
 * stores each row's height in rowHeights. onLayout then reads those two lists, so a measure pass
 * must run before layout. Child params are read as LinearLayout.LayoutParams, which RadioGroup's
 * params extend.
 */
package com.rensavex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于使子 view 按照行列显示，而不用考虑可能的换行问题
 */
public class FlowRadioGroup extends RadioGroup {
    /**
     * Rebuilt on every measure. Entries match rowHeights by index.
     */
    List<List<View>> rows;
    List<Integer> rowHeights;

    public FlowRadioGroup(Context context) {
        this(context, null);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            List<View> rowViews = rows.get(i);
            int rowHeight = rowHeights.get(i);

            // Each row starts again at the left padding, and the top offset grows by each row's
            // height.
            int childL = paddingLeft;
            for (int j = 0; j < rowViews.size(); j++) {
                View childView = rowViews.get(j);
                if (childView.getVisibility() != GONE) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
                    // A child's top is the row top plus its own top margin, so the children in a
                    // row line up at the top.
                    int childT = paddingTop + lp.topMargin;
                    int childR = childL + lp.leftMargin + childView.getMeasuredWidth();
                    int childB = childT + childView.getMeasuredHeight();
                    childView.layout(childL + lp.leftMargin, childT, childR, childB);
                    childL += lp.leftMargin + childView.getMeasuredWidth() + lp.rightMargin;
                }
            }
            paddingTop += rowHeight;
            paddingLeft = getPaddingLeft();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //当前FlowLayout的ViewGroup有多大？
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        //FlowLayout的ViewGroup到底是多大空间？
        int flowWidth = 0, flowHeight = 0;

        // 记录当前行宽和行高, 换行时分别累加到上面两个变量中
        int lineWidth = 0, lineHeight = 0;

        rows = new ArrayList<List<View>>();
        rowHeights = new ArrayList<>();

        List<View> rowViews = new ArrayList<View>();

//        测量所有子view
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wraps when the child plus its margins no longer fits the width minus horizontal
            // padding. Example: inner width 300 and children 120, 120 and 100 wide: the first two
            // fill 240, and the third would make 340, so it opens a second row. If the first child
            // alone is too wide, an empty row of height 0 is recorded before it.
            if (lineWidth + childWidth > selfWidth - getPaddingLeft() - getPaddingRight()) {
                // 宽度已经塞不下该子 view 了
                // 对比得到最大宽度
                flowWidth = Math.max(flowWidth, lineWidth);
                // 高度叠加
                flowHeight += lineHeight;

                rowHeights.add(lineHeight);

                // 开启新的一行
                // 重置起始宽高
                lineWidth = childWidth;
                lineHeight = childHeight;

                rows.add(rowViews);
                rowViews = new ArrayList<View>();
            } else {
                // 记录这一行所有的view以及最大高度
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            rowViews.add(childView);
            // 处理如果是最后一个view的时候
            if (i == childCount - 1) {
                // The row still open at the end is added to the totals only here, because a row is
                // closed only when a later child overflows it.
                flowWidth = Math.max(flowWidth, lineWidth);
                flowHeight += lineHeight;
            }
        }

        // Closes the last row for onLayout. With no children this leaves one empty row of height
        // 0.
        rowHeights.add(lineHeight);
        // Width uses the content size only under AT_MOST, while EXACTLY and UNSPECIFIED take the
        // spec size. Height uses the spec size only under EXACTLY.
        rows.add(rowViews);

// wrap_content,填充内容
        setMeasuredDimension(
                (selfWidthMode != MeasureSpec.AT_MOST ? selfWidth : flowWidth + getPaddingLeft() + getPaddingRight()),
                (selfHeightMode == MeasureSpec.EXACTLY ? selfHeight : flowHeight + getPaddingTop() + getPaddingBottom()));
    }

}
