/*
 * Builds pressed and normal state drawables and color lists, sets typefaces and view backgrounds,
 * and creates LinearLayouts whose sizes are given in dp and converted with DensityUtil.dpToPx.
 * Drawable and color lists use the same five state entries in the same order, and both pick their
 * value by the first entry that matches. StateListBuilder gathers state sets and colors in two
 * lists kept in step by index. Its two arrays must have equal length and order when they go into
 * the ColorStateList constructor.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * UI 辅助工具类
 */

public class UiUtils {
    /**
     * 创建一个按下去和没有按下去的状态图形
     */
    public static StateListDrawable createStateListDrawable(Drawable firstDrawable, Drawable pressDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // The first entry whose states all match the view wins, so order matters. An enabled,
        // pressed view matches this entry and gets pressDrawable. If the enabled-only entry came
        // first, it would match too and the press would never show. A disabled, focused view skips
        // the three enabled entries and gets pressDrawable from the fourth. A disabled, unfocused
        // view falls to the empty set, which matches any state.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_enabled}, firstDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
        drawable.addState(new int[]{}, firstDrawable);
        return drawable;
    }

    public static StateListDrawable createStateDrawableFromRes(Context context, int firstId, int pressedId) {
        // Loads both drawables by resource id and passes them to createStateListDrawable, so the
        // same state order applies.
        return createStateListDrawable(context.getResources().getDrawable(firstId), context.getResources().getDrawable(pressedId));
    }

    /**
     * 设置字体
     *
     * @param tv      文本框
     * @param path    字体路径 eg：fonts/xxx.ttf;
     */
    public static void setTypefaceFromAsset(Context context, TextView tv, String path) {
        // A null view, a null context or an empty path returns without doing anything, so no asset
        // is read.
        if (tv == null || context == null || TextUtils.isEmpty(path)) {
            return;
        }

        // The path is taken relative to the app's assets, and each call creates a new Typeface.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), path);
        tv.setTypeface(typeFace);
    }

    /**
     * 设置背景资源，兼容 16 以下系统
     */
    public static void setBackgroundRes(View view, int resId) {
        Drawable d = view.getContext().getResources().getDrawable(resId);
        // View.setBackground exists only from API 16. Older devices take setBackgroundDrawable
        // with the same drawable, so the branch only picks which call runs.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * 设置背景
     */
    public static void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * The same first-match order applies as in createStateListDrawable. normalColor covers the
     * enabled unpressed state and the fallback, and pressColor covers the pressed and focused
     * states.
     */
    public static ColorStateList createColorStateList(int normalColor, int pressColor) {
        // Each addState call appends a state set and its color at the same index. toStateArray and
        // getColors then give arrays that line up entry by entry.
        StateListBuilder builder = new StateListBuilder();
        builder.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressColor);
        builder.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressColor);
        builder.addState(new int[]{android.R.attr.state_enabled}, normalColor);
        builder.addState(new int[]{android.R.attr.state_focused}, pressColor);
        builder.addState(new int[]{}, normalColor);
        return new ColorStateList(builder.toStateArray(), builder.getColors());
    }

    /**
     * 创建宽度为MATCH_PARENT
     *
     * @param dpValue 高度
     */
    public static LinearLayout createFullWidthLayout(Context context, int dpValue) {
        LinearLayout layout = new LinearLayout(context);
        // The width fills the parent, and only the height is converted from dp to pixels.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , DensityUtil.dpToPx(context, dpValue));
        layout.setLayoutParams(p);

        return layout;
    }

    public static LinearLayout createFullWidthColorLayout(Context context, int dpValue, int bgColor) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , DensityUtil.dpToPx(context, dpValue));
        layout.setLayoutParams(p);
        layout.setBackgroundColor(bgColor);
        return layout;
    }

    /**
     * Both width and height are converted from dp to pixels, then the fill color is applied.
     */
    public static LinearLayout createSizedColorLayout(Context context, int dpWidth, int dpHeight, int bgColor) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, dpWidth)
                , DensityUtil.dpToPx(context, dpHeight));
        layout.setLayoutParams(p);
        layout.setBackgroundColor(bgColor);
        return layout;
    }

    public static LinearLayout createFullHeightLayout(Context context, int dpValue) {
        LinearLayout layout = new LinearLayout(context);
        // The axes are swapped from createFullWidthLayout: the width is in dp and the height fills
        // the parent.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, dpValue)
                , LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);

        return layout;
    }

    public static LinearLayout createFullHeightColorLayout(Context context, int dpValue, int bgColor) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, dpValue)
                , LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);
        layout.setBackgroundColor(bgColor);
        return layout;
    }

    public static LinearLayout createSizedLayout(Context context, int dpWidth, int dpHeight) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, dpWidth), DensityUtil.dpToPx(context, dpHeight));
        layout.setLayoutParams(p);

        return layout;
    }

    private static class StateListBuilder {
        private List<int[]> stateSets = new ArrayList<int[]>();
        private List<Integer> colorValues = new ArrayList<Integer>();

        public StateListBuilder() {
        }

        public int[][] toStateArray() {
            // The stored int arrays go into the outer array as they are, in insertion order,
            // without being copied.
            int[][] states = new int[stateSets.size()][];
            for (int i = 0, n = stateSets.size(); i < n; ++i) {
                states[i] = stateSets.get(i);
            }
            return states;
        }

        public void addState(int[] stateSet, int color) {
            stateSets.add(stateSet);
            colorValues.add(Integer.valueOf(color));
        }

        public int[] getColors() {
            // The boxed colors are unboxed in insertion order, so index i pairs with state set i
            // from toStateArray.
            int[] colors = new int[colorValues.size()];
            for (int i = 0, n = colorValues.size(); i < n; ++i) {
                colors[i] = colorValues.get(i).intValue();
            }
            return colors;
        }
    }
}
