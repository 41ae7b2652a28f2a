/*
 * Shows a draggable icon in its own window above an Activity and opens a FloatMenu when the icon
 * is tapped. The constructor posts setup to the UI thread, which builds the window params, adds
 * the hidden icon container, creates the timers and the menu, and starts the collapse timer. Touch
 * events drag the window, and on release it snaps to x 0 or the screen width. The collapsed flag,
 * the side taken from layoutParams.x and the status's mark flag together choose one of six icons.
 * The position is saved on destroy and read back, snapped to a side, on the next setup.
 */
package com.rensavex.host.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensavex.common.util.ConfigUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.data.Constants;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.host.data.HostData;
import com.rensavex.host.session.SdkInternal;

import java.util.List;
import java.util.TimerTask;

public class FloatView implements View.OnClickListener, View.OnTouchListener, FloatMenu.FloatMenuListener {

    public interface FloatViewListener {
        void onIconClick();
        void onItemSelected(int itemId);
    }

    private static final String TAG = LogUtil.prefixTag("FloatView");

    private Activity activity;
    private FrameLayout container;
    private ImageView iconView;
    private FloatIcons icons;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private FloatWindowStatus status;
    private List<FloatMenuItem> menuItems;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. A gesture counts as a tap when lastRawX and
     * lastRawY still equal them on ACTION_UP.
     */
    private float downRawX, downRawY;
    private float lastRawX, lastRawY;
    /**
     * Finger position inside the icon at ACTION_DOWN. A drag subtracts it so the icon keeps the
     * same point under the finger.
     */
    private float touchOffsetX, touchOffsetY;

    private FloatViewListener listener;
    private FloatMenu menu;
    private CountDownTimer collapseTimer;
    private CountDownTimer menuTimer;

    private int screenWidth;
    /**
     * True selects the left or right edge icon, false the idle icon.
     */
    private boolean collapsed;

    /**
     * Cancelling the collapse timer keeps the icon from switching to its edge image while the user
     * is still pressing or dragging.
     */
    private void onActionDown(final MotionEvent event) {
        this.touchOffsetX = event.getX();
        this.touchOffsetY = event.getY();
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        this.lastRawX = event.getRawX();
        this.lastRawY = event.getRawY();
        this.collapsed = false;

        updateIcon();

        collapseTimer.cancel();
    }

    /**
     * onItemClick calls this with true and onClose with false. In both cases the icon fades and
     * slides back from the side it was hidden on, the menu timer stops and the collapse timer
     * restarts.
     */
    private void closeMenu(boolean needDismiss) {
        if (needDismiss) {
            getMenu().dismiss();
        }

        collapsed = false;
        updateIcon();

        // 放开后显示（慢慢显示）
        slideInFromEdge(isOnLeft());

        menuTimer.cancel();

        collapseTimer.start();
    }

    private void slideOutToEdge(boolean left) {
        // The container is made invisible at once and then moved a full width toward its edge, so
        // it stays out of sight while the menu is shown.
        container.setAlpha(0f);

        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(container,
                "translationX",
                0, left ? -container.getWidth() : container.getWidth());
        slideAnimator.setDuration(Constants.FloatConfig.FLOAT_DURATION_SHORT);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();
    }

    private void slideInFromEdge(boolean left) {
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(container,
                "translationX",
                left ? -container.getWidth() : container.getWidth(), 0);

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(container,
                "alpha", 0, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveAnimator, fadeAnimator);
        animatorSet.setDuration(Constants.FloatConfig.FLOAT_DURATION_SHORT);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();

    }

    /**
     * The midpoint counts as left: on a 1080 px wide screen, x 540 is left and x 541 is right.
     */
    private boolean isLeftHalf(int x) {
        return x <= screenWidth / 2;
    }

    private void onActionMove(final MotionEvent event) {
        float dx = Math.abs(downRawX - event.getRawX());
        float dy = Math.abs(downRawY - event.getRawY());

        // Moves within 10 px of the down point on both axes are ignored. A slightly shaky tap
        // therefore leaves lastRawX and lastRawY equal to the down point and still counts as a
        // click.
        if (dx < 10 && dy < 10)
            return;

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        // Example: a finger at raw x 300 that pressed 20 px into the icon gives a window x of 280.
        layoutParams.x = (int) (lastRawX - touchOffsetX);
        layoutParams.y = (int) (lastRawY - touchOffsetY);

        updateLayout();
    }

    /**
     * removeViewImmediate throws if the view is not attached to this window manager. The exception
     * is logged and swallowed so removal can run after the window is already gone.
     */
    private void removeViewSafely(View view) {
        try {
            windowManager.removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setup() {
        // Order matters: addIconView needs layoutParams for addView and for isOnLeft inside
        // updateIcon, and collapseTimer must exist before it is started.
        initLayoutParams();
        addIconView();
        bindListeners();
        createTimers();
        createMenu();
        collapseTimer.start();
    }

    private void initLayoutParams() {
        windowManager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 获取应用程序的硬件加速状态以判断浮窗是否来开启硬件加速
        // 1 为开启硬件加速, 0 为关闭硬件加速
        int floatHWStatus = 1;
        try {
            // A value that parses to anything other than 1 leaves hardware acceleration off. A
            // value that does not parse falls back to on.
            floatHWStatus = Integer.parseInt(ConfigUtil.getConfig(activity, Constants.FeatureFlags.KEY_FLOAT_HW_STATUS));
        } catch (NumberFormatException e) {
            // 解析失败时默认开启
            floatHWStatus = 1;
        }
        if (floatHWStatus == 1) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 检查是否存在浮窗的上次位置
        String lastX = PreferenceStore.getInstance(activity).getString(Constants.FloatConfig.KEY_FLOAT_PLACE_X, "");
        String lastY = PreferenceStore.getInstance(activity).getString(Constants.FloatConfig.KEY_FLOAT_PLACE_Y, "");
        // With no saved position, the icon starts at the left edge, halfway down in portrait or
        // 100 px from the top otherwise.
        if (StringUtil.isEmpty(lastX) || StringUtil.isEmpty(lastY)) {
            layoutParams.x = 0;
            layoutParams.y = isPortrait() ? dm.heightPixels / 2 : 100;
        } else {
            try {
                // A saved x is not restored exactly but snapped to a side, 0 or screenWidth, while
                // y is restored as saved.
                layoutParams.x = isLeftHalf(Integer.valueOf(lastX)) ? 0 : screenWidth;
                layoutParams.y = Integer.valueOf(lastY);
            } catch (NumberFormatException e) {
                layoutParams.x = 0;
                layoutParams.y = dm.heightPixels / 2;
            }
        }
    }

    private void addIconView() {
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);

        iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        collapsed = true;
        updateIcon();

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(iconView, iconParams);
        container.setVisibility(View.GONE);

        windowManager.addView(container, layoutParams);
    }

    private void bindListeners() {
        iconView.setOnTouchListener(this);
        iconView.setOnClickListener(this);
    }

    private void handleClick() {
        if (listener != null) {
            listener.onIconClick();
        }
        // The listener hears every click before this check, even when the status intercepts it.
        if (status.isInterceptMainClick()) {
            // No menu opens, so the icon collapses again as after a drag.
            collapseTimer.start();
            return;
        }
        expandMenu();
    }

    private void onActionUp() {
        // Snapping happens before click detection, so a tap re-applies the edge x, and a drag that
        // ends past the middle moves the icon to the right edge.
        layoutParams.x = isOnLeft() ? 0 : screenWidth;
        updateLayout();

        // Exact equality holds only when every move stayed under the 10 px threshold, because
        // onActionMove updates these fields otherwise.
        if (lastRawX == downRawX && lastRawY == downRawY) {
            handleClick();
        } else {
            collapseTimer.start();
        }
    }

    private void createTimers() {
        collapseTimer = new CountDownTimer(Constants.FloatConfig.DELAY_SHORT, Constants.FloatConfig.DELAY_SHORT) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // After DELAY_SHORT with no touch, the icon switches to its edge image for the
                // current side.
                collapsed = true;
                updateIcon();
            }
        };

        menuTimer = new CountDownTimer(Constants.FloatConfig.DELAY_LONG, Constants.FloatConfig.DELAY_LONG) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Dismisses the menu after DELAY_LONG if it was left open. expandMenu starts this
                // timer, and closeMenu, hide and show cancel it.
                if (getMenu() != null) {
                    getMenu().dismiss();
                }
            }
        };
    }

    private void updateLayout() {
        windowManager.updateViewLayout(container, layoutParams);
    }

    private void createMenu() {
        this.menu = new FloatMenu(activity, menuItems, this);
    }

    private FloatMenu getMenu() {
        if (this.menu == null) {
            createMenu();
        }
        return this.menu;
    }

    private void refreshMenuItems() {
        // With no marked ids, every item shows unmarked; otherwise an item is marked when its id
        // is in the list. For example, marked ids {3} with items 1, 2 and 3 marks only item 3.
        boolean showNormal = status.getMarkedItemIds() == null || status.getMarkedItemIds().isEmpty();
        for (FloatMenuItem item : this.menuItems) {
            boolean marked = false;
            if (!showNormal && status.getMarkedItemIds().contains(item.getItemId())) {
                marked = true;
            }
            item.setMarked(marked);
        }
        getMenu().setItems(this.menuItems);
    }

    private void expandMenu() {
        // The side is read once so that the slide-out direction and the menu's side match.
        // Cancelling the collapse timer keeps the icon image from changing while the menu is open.
        boolean left = isOnLeft();
        slideOutToEdge(left);
        getMenu().show(left);
        menuTimer.start();
        collapseTimer.cancel();
    }

    private boolean isOnLeft() {
        return isLeftHalf(layoutParams.x);
    }

    private void updateIcon() {
        // A collapsed icon uses the left or right edge image by side, otherwise the idle image. A
        // true mark flag selects the active variant of either.
        boolean mark = status.isMark();

        if (collapsed) {
            if (isOnLeft()) {
                iconView.setImageDrawable(mark ? icons.getLeftActiveIcon() : icons.getLeftIcon());
            } else {
                iconView.setImageDrawable(mark ? icons.getRightActiveIcon() : icons.getRightIcon());
            }
        } else {
            iconView.setImageDrawable(mark ? icons.getIdleActiveIcon() : icons.getIdleIcon());
        }
    }

    private void savePosition() {
        PreferenceStore.getInstance(activity).putEncodedString(Constants.FloatConfig.KEY_FLOAT_PLACE_X, String.valueOf(layoutParams.x));
        PreferenceStore.getInstance(activity).putEncodedString(Constants.FloatConfig.KEY_FLOAT_PLACE_Y, String.valueOf(layoutParams.y));
    }


    private boolean isPortrait() {
        HostData hostData = SdkInternal.getInstance().getHostData();
        // 取不到值时也按竖屏处理
        return (hostData == null || hostData.getOrientation() == 2);
    }

    public FloatView(Activity context, FloatIcons floatIcons, FloatWindowStatus status, List<FloatMenuItem> menuItems, FloatViewListener listener) {
        if (context == null) return;

        this.activity = context;
        this.icons = floatIcons;
        this.status = status;
        this.menuItems = menuItems;
        this.listener = listener;

        // Window and view work is posted to the UI thread, so the object exists before its window
        // does. show and hide stay no-ops until setup has set windowManager and container.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setup();
            }
        });
    }

    @Override
    public void onItemClick(FloatMenuItem item) {
        closeMenu(true);
        if (listener != null) {
            listener.onItemSelected(item.getItemId());
        }
    }

    public void updateStatus(FloatWindowStatus status) {
        LogUtil.debug(TAG, "updateFloatStatus() called with: status = [" + status + "]");
        // The status field changes at once on the calling thread, while the icon and menu items
        // refresh later on the UI thread.
        this.status = status;
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIcon();
                refreshMenuItems();
            }
        });
    }

    public void destroy() {
        // Without a context, or before the posted setup has run, there are no timers or layout
        // params to release yet.
        if (collapseTimer == null) {
            return;
        }
        menuTimer.cancel();
        collapseTimer.cancel();

        savePosition();
        if (windowManager != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeViewSafely(container);
                    windowManager = null;
                }
            });
        }
        LogUtil.debug(TAG, "release");
    }

    public void hide() {
        if (windowManager == null || container == null)
            return;

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMenu().reset();
                container.setVisibility(View.GONE);
                collapseTimer.cancel();
                menuTimer.cancel();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(iconView)) {
            handleClick();
        }
    }

    @Override
    public void onClose() {
        closeMenu(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
        }
        // 始终返回true，消费触摸事件
        return true;
    }

    public void show() {
        if (windowManager == null || container == null)
            return;

        collapsed = false;
        AppContext.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                getMenu().reset();
                collapsed = true;
                updateIcon();
                container.setVisibility(View.VISIBLE);
                menuTimer.cancel();
                collapseTimer.start();
            }
        });

    }
}
