/*
 * Tab bar that builds one clickable item per TabItem from the my_navigation_item layout and keeps
 * the selected look in step. setup must run first: it stores the Activity and listener and builds
 * the items into the tabViews map, which setRedPointVisible and setTabSelected read. A click
 * passes RapidClickGuard, marks the clicked tab selected and the rest normal, then tells the
 * listener. No tab is selected until setTabSelected or a click selects one.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.common.util.DensityUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.app.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航栏
 *
 */
public class NavigationBar extends LinearLayout implements View.OnClickListener {

    /**
     * One built tab's views with its resolved colours and drawable ids, switched between normal
     * and selected looks.
     */
    public static class TabView {
        int tabId;
        int normalIconRes, selectedIconRes;
        int normalTextColor, selectedTextColor;
        int normalBgRes, selectedBgRes;

        ImageView iconView;
        TextView titleView;
        TextView redPointView;
        View rootView;

        public TabView(int tabId, int normalIconRes, int selectedIconRes, int titleRes
                , int normalTextColor, int selectedTextColor, int normalBgRes, int selectedBgRes
                , View rootView, ImageView iconView, TextView titleView, TextView redPointView) {
            this.tabId = tabId;
            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
            this.normalTextColor = normalTextColor;
            this.selectedTextColor = selectedTextColor;
            this.normalBgRes = normalBgRes;
            this.selectedBgRes = selectedBgRes;
            this.rootView = rootView;
            this.iconView = iconView;
            this.redPointView = redPointView;
            this.titleView = titleView;
            // The title is set once here. Selection later changes only the icon, text colour and
            // background.
            this.titleView.setText(titleRes);
        }

        public void setRedPointVisible(boolean visible) {
            this.redPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                this.iconView.setImageResource(this.selectedIconRes);
                this.titleView.setTextColor(this.selectedTextColor);
                this.rootView.setBackgroundResource(this.selectedBgRes);
            } else {
                this.iconView.setImageResource(this.normalIconRes);
                this.titleView.setTextColor(this.normalTextColor);
                this.rootView.setBackgroundResource(this.normalBgRes);
            }
        }
    }

    /**
     * A tab given as resource ids. Its colours are colour resource ids that buildTabs resolves to
     * colour values before making the TabView.
     */
    public static class TabItem {
        int tabId;
        int titleRes, normalIcon, selectedIcon, normalColor, selectedColor, normalBg, selectedBg;

        public TabItem(int tabId, int titleRes, int normalIcon, int selectedIcon, int normalColor
                , int selectedColor, int normalBg, int selectedBg) {
            this.tabId = tabId;
            this.titleRes = titleRes;
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
            this.normalBg = normalBg;
            this.selectedBg = selectedBg;
        }
    }

    private final static String TAG = LogUtil.prefixTag("NavigationBar");
    private Activity activity;
    private OnTabSelectedListener listener;
    /**
     * Keyed by tabId and null until setup runs. A duplicate tabId keeps only the last TabView,
     * though both item views are added.
     */
    private Map<Integer, TabView> tabViews;


    public NavigationBar(Context context) {
        super(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(List<TabItem> tabs, int spaceIn2Tabs, OnTabSelectedListener listener) {
        // The view's context must be an Activity, or the cast throws.
        this.activity = (Activity) getContext();
        this.listener = listener;
        this.buildTabs(tabs, spaceIn2Tabs);
    }

    public void setRedPointVisible(int tabId, boolean visible) {
        // An unknown tabId is ignored.
        TabView tabView = this.tabViews.get(tabId);
        if (tabView != null) {
            tabView.setRedPointVisible(visible);
        }
    }

    private void buildTabs(List<TabItem> tabs, int spaceIn2Tabs) {
        // Only the map is reset here, so item views added by an earlier setup stay in the layout.
        this.tabViews = new HashMap<>();
        boolean isPortrait = isPortrait();
        // spaceIn2Tabs is given in dp and converted with DensityUtil.dpToPx.
        int space = DensityUtil.dpToPx(activity, spaceIn2Tabs);

        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);

            View tabItemLayout = ResourceUtil.inflateLayout(this.activity, "my_navigation_item", null);
            ImageView iconView = ResourceUtil.findView(tabItemLayout, "my_tab_iv");
            TextView titleView = ResourceUtil.findView(tabItemLayout, "my_tab_tv");
            TextView redPointView = ResourceUtil.findView(tabItemLayout, "my_tab_red_point");
            // The tag carries the tab id so the shared onClick can tell which item was pressed.
            tabItemLayout.setTag(tab.tabId);
            tabItemLayout.setOnClickListener(this);

            LinearLayout.LayoutParams layoutParams;
            // A zero size with weight 1, across the width in portrait or the height in landscape,
            // makes the items share the bar's space equally.
            if (isPortrait) {
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // The gap goes before every tab except the first, so n tabs get n - 1 gaps.
                // Example: three tabs with spaceIn2Tabs 8 get two gaps of 8 dp each, converted to
                // pixels.
                if (i != 0 && spaceIn2Tabs != 0) {
                    layoutParams.leftMargin = space;
                }
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                if (i != 0 && spaceIn2Tabs != 0) {
                    layoutParams.topMargin = space;
                }
            }
            this.addView(tabItemLayout, layoutParams);

            TabView tabView = new TabView(tab.tabId, tab.normalIcon, tab.selectedIcon, tab.titleRes
                    , getColorValue(tab.normalColor), getColorValue(tab.selectedColor), tab.normalBg, tab.selectedBg
                    , tabItemLayout, iconView, titleView, redPointView);
            this.tabViews.put(tabView.tabId, tabView);
        }
    }

    private int getColorValue(int colorRes) {
        // Turns the resource id into a colour value, and TabView stores that value.
        return this.getResources().getColor(colorRes);
    }

    /**
     * The mode comes from AppContext.isPortrait, i.e. the stored screen orientation 2.
     */
    private boolean isPortrait() {
        return AppContext.isPortrait(activity);
    }

    @Override
    public void onClick(View v) {
        // Clicks that RapidClickGuard rejects, and views whose tag is not an Integer, are dropped
        // and never reach the listener.
        if (!RapidClickGuard.isRapidClick() && (v.getTag() instanceof Integer)) {
            // The bar shows the new selection before the listener runs.
            this.setTabSelected(((Integer) v.getTag()).intValue());
            if (this.listener != null) {
                this.listener.onTabSelected(((Integer) v.getTag()).intValue());
            }
        }
    }

    public void setTabSelected(int tabId) {
        LogUtil.debug(TAG, "setTabSelected: " + tabId);
        // Every tab is reset on each call, so an id that matches no tab leaves all tabs normal.
        for (Map.Entry<Integer, TabView> tabViewEntry : this.tabViews.entrySet()) {
            tabViewEntry.getValue().setSelected(tabViewEntry.getValue().tabId == tabId);
        }
    }

    public static interface OnTabSelectedListener {
        void onTabSelected(int tabId);
    }
}
