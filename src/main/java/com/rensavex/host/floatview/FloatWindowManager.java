/*
 * Keeps one floating icon per process for the current game activity. show loads the icon set and
 * menu items on first use through SdkInternal.loadFloatResource, then builds or reuses a FloatView
 * on the UI thread. hide, update and delay act on that view, and destroy drops both the view and
 * the loaded resources. Icon and item clicks come back through FloatViewListener and are forwarded
 * to SdkInternal with the view's activity.
 */
package com.rensavex.host.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.floatwindow.FloatItemSrc;
import com.rensavex.core.floatwindow.FloatMainResBytes;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.host.session.SdkInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理游戏窗口中的悬浮图标：登录后在 onResume 显示，onPause 隐藏，注销或释放时销毁。
 * 图标与菜单项来自 SdkInternal.loadFloatResource，点击经 SdkInternal 交给当前模式的核心。
 */
public class FloatWindowManager implements FloatView.FloatViewListener {

    private static final String TAG = LogUtil.prefixTag("FloatWindowManager");

    /**
     * volatile works with the double-checked lock in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    private FloatView floatView;
    private FloatIcons floatIcons;
    private List<FloatMenuItem> menuItems;

    /**
     * 在 activity 的窗口中显示悬浮图标
     */
    public void show(final Activity activity, final FloatWindowStatus status) {
        if (floatIcons == null) {
            // This runs on the calling thread before the UI work is posted, so the containers
            // handed to FloatView already exist. Whether they are filled yet depends on when the
            // callback delivers.
            loadFloatResource(activity.getApplicationContext());
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 换了 activity 时重新创建
                if (floatView != null && floatView.getActivity() != activity) {
                    floatView.destroy();
                    floatView = null;
                }
                if (floatView == null) {
                    floatView = new FloatView(activity, floatIcons, status, menuItems, FloatWindowManager.this);
                }
                // A reused view still gets the new status before it is shown.
                floatView.updateStatus(status);
                floatView.show();
            }
        });
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void update(FloatWindowStatus status) {
        // Without a view there is nothing to update, and the status is not kept for later.
        if (floatView != null && status != null) {
            floatView.updateStatus(status);
        }
    }

    /**
     * 先隐藏，delayTime 毫秒后再显示
     */
    public void delay(int delayTime) {
        final FloatView view = floatView;
        if (view == null) {
            return;
        }
        view.hide();
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the view captured at hide time is shown again, so if destroy or an activity
                // switch replaced it during the delay, nothing reappears. For example, delay(3000)
                // hides the icon now and shows the same view about three seconds later.
                if (floatView == view) {
                    view.show();
                }
            }
        }, delayTime);
    }

    public void destroy() {
        if (floatView != null) {
            floatView.hide();
            floatView.destroy();
            floatView = null;
        }
        // 下次显示时重新加载资源
        floatIcons = null;
        menuItems = null;
    }

    private void loadFloatResource(final Context context) {
        final FloatIcons icons = new FloatIcons();
        final List<FloatMenuItem> items = new ArrayList<>();
        // Fresh containers go into the fields before the request, and the callback fills only
        // these captured objects. Results that arrive after destroy therefore cannot reach a newer
        // load.
        floatIcons = icons;
        menuItems = items;
        SdkInternal.getInstance().loadFloatResource(context, new ResultCallback<FloatResItem>() {
            @Override
            public void onResult(FloatResItem item) {
                if (item == null) {
                    return;
                }
                // resType 0 to 5 selects one of the six icon states and 9 adds a menu item. Any
                // other type is ignored here.
                switch (item.resType) {
                    case 0:
                        icons.setIdleIcon(context, toBitmap(item));
                        break;
                    case 1:
                        icons.setIdleActiveIcon(context, toBitmap(item));
                        break;
                    case 2:
                        icons.setLeftIcon(context, toBitmap(item));
                        break;
                    case 3:
                        icons.setLeftActiveIcon(context, toBitmap(item));
                        break;
                    case 4:
                        icons.setRightIcon(context, toBitmap(item));
                        break;
                    case 5:
                        icons.setRightActiveIcon(context, toBitmap(item));
                        break;
                    case 9:
                        items.add(new FloatMenuItem(context, (FloatItemSrc) item.data));
                        break;
                    default:
                        // 10 为浮窗状态，显示时另行查询
                        break;
                }
            }
        });
    }

    private static Bitmap toBitmap(FloatResItem item) {
        // Expects item.data to be FloatMainResBytes, and undecodable bytes give a null Bitmap.
        byte[] data = ((FloatMainResBytes) item.data).data;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public void onIconClick() {
        // Clicks are ignored once the view is gone.
        if (floatView != null) {
            SdkInternal.getInstance().onFloatClick(floatView.getActivity());
        }
    }

    @Override
    public void onItemSelected(int itemId) {
        LogUtil.debug(TAG, "onItemSelected: " + itemId);
        if (floatView != null) {
            SdkInternal.getInstance().onFloatItemClick(floatView.getActivity(), itemId);
        }
    }
}
