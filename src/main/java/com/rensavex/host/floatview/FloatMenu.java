/*
 * Shows a row of menu items beside the floating icon as its own window on the activity's
 * WindowManager, and removes it again. The LinearLayout is built once, on the first show, and its
 * item views are rebuilt from the current list on every show, so mark changes appear the next time
 * the menu opens. The showing flag guards both adding and removing the window. An outside touch
 * closes the menu through dismiss, which fires onClose. An item click removes the window without
 * onClose and then reports onItemClick.
 */
package com.rensavex.host.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 悬浮图标旁弹出的一排菜单项。图标贴左时在左侧展开，贴右时在右侧展开。
 * 点击菜单项或点击菜单以外的地方都会收起菜单。
 */
public class FloatMenu implements View.OnTouchListener {

    /**
     * onClose fires only through dismiss and never after an item click.
     */
    public interface FloatMenuListener {
        void onItemClick(FloatMenuItem item);

        void onClose();
    }

    private Activity activity;
    private List<FloatMenuItem> items;
    private FloatMenuListener listener;

    private LinearLayout menuView;
    private boolean showing;

    public FloatMenu(Activity activity, List<FloatMenuItem> items, FloatMenuListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Without a view yet, the list is only stored for the next show, while an existing view is
     * rebuilt at once, even one on screen.
     */
    public void setItems(List<FloatMenuItem> items) {
        this.items = items;
        if (menuView != null) {
            addItemViews();
        }
    }

    public void show(boolean onLeft) {
        // A second show while visible is ignored, so the side chosen first stays until the menu is
        // removed.
        if (showing) {
            return;
        }
        if (menuView == null) {
            createMenuView();
        }
        addItemViews();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // 不抢焦点；菜单以外的触摸交给游戏，同时通知菜单收起
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // onLeft true pins the window to the start edge and false to the end edge, centred
        // vertically in both cases.
        params.gravity = (onLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        activity.getWindowManager().addView(menuView, params);
        // Set only after addView returns, so a failed add leaves the menu marked as not showing.
        showing = true;
    }

    /**
     * 收起菜单，并通知监听（悬浮图标随之恢复）
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        removeMenuView();
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * 直接收起菜单，不通知监听
     */
    public void reset() {
        removeMenuView();
    }

    private void removeMenuView() {
        if (!showing) {
            return;
        }
        // Cleared before the removal, so the menu counts as closed even if removeViewImmediate
        // throws; that exception is only printed.
        showing = false;
        try {
            activity.getWindowManager().removeViewImmediate(menuView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dp(float value) {
        // Converts dp to pixels with the current display density, truncated: at density 1.5, dp(6)
        // is 9 and dp(8) is 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private void createMenuView() {
        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setGravity(Gravity.CENTER_VERTICAL);
        menuView.setPadding(dp(6), dp(4), dp(6), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        menuView.setBackground(background);
        menuView.setOnTouchListener(this);
    }

    private void addItemViews() {
        // Old item views are cleared first, so repeated show or setItems calls never duplicate
        // items, and a null list leaves the row empty.
        menuView.removeAllViews();
        if (items == null) {
            return;
        }
        for (FloatMenuItem item : items) {
            menuView.addView(createItemView(item));
        }
    }

    private View createItemView(final FloatMenuItem item) {
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        itemView.setPadding(dp(6), dp(4), dp(6), dp(4));

        // 图标，右上角为红点标记
        FrameLayout iconFrame = new FrameLayout(activity);
        ImageView iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(item.getIcon());
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View markView = new View(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        markView.setBackground(dot);
        markView.setVisibility(item.isMarked() ? View.VISIBLE : View.GONE);
        // A fixed 8dp dot in the icon's top-end corner, visible only for marked items.
        iconFrame.addView(markView, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame);

        TextView nameView = new TextView(activity);
        nameView.setText(item.getName());
        nameView.setTextColor(item.getTextColor());
        // A size of 0 or below means none was given, so 12sp is used instead.
        if (item.getTextSize() > 0) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
        } else {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        itemView.addView(nameView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先收起菜单，再交给监听处理
                removeMenuView();
                // The window is already gone when onItemClick runs, so a listener that opens the
                // menu again gets a fresh window instead of being stopped by the showing guard.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return itemView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false for every other event leaves the row's normal touch handling unchanged.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }
}
