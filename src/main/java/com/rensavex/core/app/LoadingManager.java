/*
 * Shows a loading indicator in two ways. With an Activity it manages a single in-window
 * LoadingDialog; from other contexts it starts LoadingActivity, which a package-scoped broadcast
 * later closes. The hidden flag and the one-shot listener belong only to the LoadingActivity path.
 */
package com.rensavex.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rensavex.core.activity.LoadingActivity;
import com.rensavex.core.view.LoadingDialog;

/**
 * 加载提示: Activity 上下文用界面内的加载框, 其他上下文用单独的 LoadingActivity.
 */
public class LoadingManager {
  private static final String ACTION_EXIT_LOADING = "ExitLoadingActivity";
  private static volatile LoadingManager instance;

  private LoadingDialog loadingDialog;
  private LoadingListener listener;
  /**
   * 是否已要求关闭 LoadingActivity; 界面晚于关闭请求启动时, 在 onResume 中据此关闭自己
   */
  private boolean hidden = true;

  public interface LoadingListener {
    void onLoadingHidden();
  }

  private LoadingManager() {
  }

  public static LoadingManager getInstance() {
    if (null == instance) {
      synchronized (LoadingManager.class) {
        if (null == instance) {
          instance = new LoadingManager();
        }
      }
    }
    return instance;
  }

  /**
   * LoadingActivity 收到此广播后关闭
   */
  public static IntentFilter createExitFilter() {
    return new IntentFilter(ACTION_EXIT_LOADING);
  }

  public void setListener(LoadingListener listener) {
    this.listener = listener;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void showWithoutMessage(Activity activity) {
    // Any earlier dialog is dismissed first, so at most one is tracked and none is left on screen
    // without a reference.
    hide();
    loadingDialog = new LoadingDialog.Builder(activity).create();
    loadingDialog.show();
  }

  public void hide() {
    if (loadingDialog != null) {
      if (loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
      loadingDialog = null;
    }
  }

  public void showLoadingActivity(Context context) {
    hidden = false;
    LoadingActivity.start(context);
  }

  public void hideLoadingActivity(Context context) {
    hidden = true;
    if (listener != null) {
      // The listener is cleared after one call, so each setListener gets at most one notification.
      listener.onLoadingHidden();
      listener = null;
    }
    // setPackage limits delivery of the broadcast to receivers in this app.
    context.sendBroadcast(new Intent(ACTION_EXIT_LOADING).setPackage(context.getPackageName()));
  }
}
