/*
 * Static helpers shared across the app. It keeps the application Context stored by init and a
 * lazily created Handler on the main looper. Several methods use that handler to start activities
 * or run work on the UI thread when they are called from a background thread. Other helpers read
 * configuration values (screen orientation, hotfix switch), stored global data from DataManager,
 * an asset text file, and the host app's package info, which is packed into a JSON string.
 * getContext returns null until init has run.
 */
package com.rensavex.core.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.ConfigUtil;
import com.rensavex.common.util.DeviceInfo;
import com.rensavex.common.util.IoUtils;
import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.NetworkUtils;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.SmsUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.Constants.IntentKeys;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.view.MyDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext {
  /**
   * Set by init from getApplicationContext() of whatever it is given, so no Activity passed to
   * init is retained here.
   */
  private static Context appContext;

  /**
   * Created on the first getMainHandler call and bound to the main looper, so runnables posted to
   * it run on the UI thread.
   */
  private static Handler mainHandler;

  /**
   * Scans the running services for one whose class name equals name exactly, so name must be a
   * fully qualified class name. Returns false when the list is empty or nothing matches.
   */
  private static boolean isServiceRunning(Context context, String name) {
    boolean isRunning = false;
    ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> list = manager
        .getRunningServices(Integer.MAX_VALUE);
    if (list.size() <= 0) {
      return isRunning;
    }
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).service.getClassName().equals(name)) {
        isRunning = true;
        break;
      }
    }
    return isRunning;
  }

  /**
   * True only when the stored screen orientation equals 2 (portrait).
   */
  public static boolean isPortrait(Context context) {
    if (DataManager.getInstance().getGlobalData(context).getScreenOrientation() == 2) {
      return true;
    }
    return false;
  }

  public static void startActivityForResultSafely(final Activity activity,
      final Intent intent, final int requestCode) {
    // The NEW_TASK flag is added to the caller's own intent, so the caller sees the change.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // On the main thread the activity starts at once; otherwise the start is posted and this
    // method returns before it happens.
    if (AppUtils.isMainThread()) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          activity.startActivityForResult(intent, requestCode);
        }
      });
    }
  }

  /**
   * Resolves every service that matches intent and calls back once per match with a copy of intent
   * pinned to that service's component. With no match, or with a null callback, nothing is
   * delivered.
   */
  private static void queryServices(Context context, Intent intent,
      ResultCallback<Intent> callback) {
    final List<ResolveInfo> services = context.getPackageManager()
        .queryIntentServices(intent, 0);

    for (ResolveInfo rs : services) {
      ComponentName componentName = new ComponentName(
          rs.serviceInfo.packageName, rs.serviceInfo.name);
      // Copying keeps the component set for each result off the caller's intent.
      Intent serviceIntent = new Intent(intent);
      serviceIntent.setComponent(componentName);
      if (callback != null) {
        callback.onResult(serviceIntent);
      }
    }
  }

  /*
   * 启动界面
   */
  public static void startActivityByClass(Context context, Class<?> cls) {
    final Intent intent = new Intent(context, cls);
    // NEW_TASK is required when context is not an Activity, such as the application context from
    // getContext.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (AppUtils.isMainThread()) {
      context.startActivity(intent);
    } else {
      getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          context.startActivity(intent);
        }
      });
    }
  }

  /**
   * Same flag that getVersionName uses to decide whether to add its suffix.
   */
  public static boolean isPlusVersion(Context context) {
    return DataManager.getInstance().getGlobalData(context).isPluginMode();
  }

  /*
   * 版本号
   */
  public static String getVersionName(Context context) {
    if (DataManager.getInstance().getGlobalData(context).isPluginMode()) {
      return "V5.1.3" + "(P213)";
    }
    return "V5.1.3";
  }

  /*
   * 读取assets pkId文件
   */
  public static String readPkIdFromAssets(Context context) {
    // Starts empty, so a missing or unreadable asset gives "".
    String result = "";
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(context
          .getResources().getAssets().open("rensavex_pk_id.txt")));
      String line;
      while ((line = in.readLine()) != null) {
        // readLine drops line breaks, so a file on several lines is joined with no separator;
        // lines "ab" and "cd" give "abcd".
        result += line;
      }
    } catch (IOException e) {
      e.printStackTrace();
      // A failure partway through discards any lines already read.
      result = "";
    } finally {
      IoUtils.closeAll(in);
    }
    return result;
  }

  /*
   * 宿主信息: 游戏的版本、包名、应用名和宿主SDK的版本, JSON, 键见 Constants.IntentKeys
   */
  public static String getHostInfo(Context context) {
    Map<String, String> info = new HashMap<String, String>();
    AppUtils.AppInfo appInfo = AppUtils.getCurrentAppInfo(context);
    // Without app info only the three SDK entries are written, so readers of this JSON must allow
    // the host app keys to be absent.
    if (appInfo != null) {
      info.put(IntentKeys.KEY_APP_VERSION_CODE, String.valueOf(appInfo.getVersionCode()));
      info.put(IntentKeys.KEY_APP_VERSION_NAME, appInfo.getVersionName());
      info.put(IntentKeys.KEY_HOST_PACKAGE_NAME, appInfo.getPackageName());
      info.put(IntentKeys.KEY_HOST_APP_NAME, appInfo.getName());
    }
    info.put(IntentKeys.KEY_HOST_VERSION_CODE, String.valueOf(Constants.SdkVersion.SDK_VERSION_CODE));
    info.put(IntentKeys.KEY_HOST_VERSION_NAME, Constants.SdkVersion.SDK_VERSION_NAME);
    info.put(IntentKeys.KEY_HOST_SUB_VERSION_CODE, String.valueOf(Constants.SdkVersion.SDK_SUB_VERSION_CODE));
    return JsonUtil.mapToJson(info);
  }

  /*
   * 得到屏幕方向, 1: 横屏, 2: 竖屏
   */
  public static int getScreenOrientation(Context context) {
    String result = ConfigUtil
        .getConfig(context, "EWAN_SUPERSDK_SCREENORIENTATION");

    // A missing or empty setting defaults to 1.
    if (StringUtil.isEmpty(result)) {
      return 1;
    }

    // The match ignores case and works by substring, so "sensorPortrait" gives 2, while
    // "landscape" or any other text gives 1.
    if (result.toLowerCase().contains("portrait")) {
      return 2;
    }

    return 1;
  }

  /*
   * 判断热更新功能是否关闭 true: 开启 false : 关闭
   */
  public static boolean isHotfixEnabled(Context context) {
    String result = ConfigUtil.getConfig(context, "MY_ENABLE_HOTFIX");

    // Enabled unless the value equals "false" in any case; an empty or missing value, or other
    // text such as "no", leaves it enabled.
    if (StringUtil.isEmpty(result)) {
      return true;
    }

    if ("false".equals(result.toLowerCase())) {
      return false;
    }

    return true;
  }

  /*
   * 启动界面
   */
  public static void startActivityByIntent(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    if (AppUtils.isMainThread()) {
      context.startActivity(intent);
    } else {
      getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          context.startActivity(intent);
        }
      });
    }
  }

  /*
   * 保存渠道号
   */
  public static void saveChannel(Context context, String channel,
      String successTip) {
    // The channel is written to the clipboard under the label "ewlabel", not to storage. A null or
    // empty channel is copied as "".
    StringUtil.setClipboardText(context.getApplicationContext(), "ewlabel",
        (StringUtil.isEmpty(channel)) ? "" : channel);
    // The toast appears only when a tip text is given.
    if (!StringUtil.isEmpty(successTip)) {
      ToastUtil.showLong(context.getApplicationContext(), successTip);
    }
  }

  public static Context getContext() {
    return appContext;
  }

  public static Handler getMainHandler() {
    // Looper.getMainLooper lets the handler be created from any thread.
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static void runOnUiThread(Runnable r) {
    // A null runnable is ignored.
    if (r == null)
      return;
    // On the main thread the runnable runs inline and finishes before this returns; from other
    // threads it is queued.
    if (AppUtils.isMainThread()) {
      r.run();
    } else {
      getMainHandler().post(r);
    }
  }

  public static void sendMessageOrWarn(Context context, String msg) {
    // The SMS is sent only when DeviceInfo reports a ready SIM; otherwise a long toast shows the
    // my_no_sim string.
    if (DeviceInfo.isSimReady(context.getApplicationContext())) {
      SmsUtil.sendSms(context.getApplicationContext(), msg);
    } else {
      ToastUtil.showLong(context.getApplicationContext(),
          ResourceUtil.getString(context, "my_no_sim"));
    }
  }

  /**
   * 下载确认, 移动网络下先弹框确认
   */
  public static void showDownloadConfirm(final Activity activity,
      final String url) {
    // A null or finishing activity gets neither a dialog nor a browser launch.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // On a mobile connection the user must confirm before the browser opens; on any other network
    // the URL opens at once.
    if (NetworkUtils.isMobileNetwork(activity)) {
      String message = ResourceUtil.getString(activity,
          "my_download_by_mobile_network");
      String sure = ResourceUtil.getString(activity, "my_sure");
      String cancel = ResourceUtil.getString(activity, "my_cancel");
      MyDialog.showWithTwoButtons(activity, message, sure,
          new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              AppUtils.openUrlInBrowser(activity, url);
              dialog.dismiss();
            }
          }, cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
    } else {
      AppUtils.openUrlInBrowser(activity, url);
    }
  }
}
