/*
 * Acts as the single entry point between the host app and the SDK. Host calls such as init, login,
 * pay, exit and the float-ball operations check init and login state in DataManager's GlobalData,
 * then open SDK screens or hand off to managers. Results go back through callbackToHost to the
 * HostCallback set by setHostCallback. Init runs as a chain: saveInitData, activate and initSdk,
 * then runPostInit, then checkUpdate or checkInitNotice, and finally finishInit. Login success
 * runs its own chain of ID check, login notice and message check before the host is told. Host
 * events come back in through onPluginEvent.
 */
package com.rensavex.core.manager;

import android.app.Activity;
import android.content.Context;

import com.rensavex.common.download.DownloadManager;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.ExitActivity;
import com.rensavex.core.activity.HelpActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.PayCenterActivity;
import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.activity.UpdateActivity;
import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.LoginRequest;
import com.rensavex.core.bean.ReportEvent;
import com.rensavex.core.app.AccountCache;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.DialogManager;
import com.rensavex.core.app.LoadingManager;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.callback.HostCallback;
import com.rensavex.core.callback.HostEventListener;
import com.rensavex.core.callback.SimpleCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.open.MyUserInfo;

import java.io.File;
import java.util.List;

/**
 * SDK核心管理类
 */
public class SdkCore implements HostEventListener {

  private static final String TAG = LogUtil.prefixTag("Core");
  private static SdkCore instance;
  /**
   * Receives every callbackToHost call; while it is null, each result is logged as an error and
   * dropped.
   */
  private HostCallback hostCallback;
  /**
   * Holds the callback from the latest isPluginVersionValid call until the host answers with
   * func_check_plugin_version; a newer call replaces an older pending one.
   */
  private SimpleCallback<Boolean> pluginVersionCallback;

  private SdkCore() {
  }

  /**
   * Creates the instance lazily with double-checked locking, so only the first call ever takes the
   * class lock.
   */
  public static SdkCore getInstance() {
    if (instance == null) {
      synchronized (SdkCore.class) {
        if (instance == null) {
          instance = new SdkCore();
        }
      }
    }
    return instance;
  }

  public void setHostCallback(HostCallback hostCallback) {
    this.hostCallback = hostCallback;
  }

  @Override
  public void onPluginEvent(String action, int funcId, boolean resultFlag, String param) {
    if (StringUtil.isEmpty(action)) {
      return;
    }
    if ("func_check_plugin_version".equals(action)) {
      // If isPluginVersionValid was never called, the host's answer is dropped here.
      if (pluginVersionCallback != null) {
        pluginVersionCallback.onComplete(resultFlag);
      }
    } else if ("func_switch_account_result".equals(action) && resultFlag) {
      String message = ResourceUtil.getString(AppContext.getContext(), "my_switch_account_fail");
      String okText = ResourceUtil.getString(AppContext.getContext(), "my_exit_game");
      // The exit button is the only button given a callback. Pressing it closes the dialog's
      // activity and then asks the host to force exit.
      DialogManager.getInstance().showDialog(AppContext.getContext(), null, message, null, null, okText, new DialogManager.DialogCallback() {
        @Override
        public void onAction(Activity activity) {
          activity.finish();
          forceExit(AppContext.getContext());
        }
      });
    }
  }

  /**
   * The context is only logged. The host receives func_force_exit with all other fields zero or
   * null, and does the exit itself.
   */
  public void forceExit(Context context) {
    LogUtil.debug(TAG, "forceExit() called with: ctx = [" + context + "]");
    callbackToHost("func_force_exit", false, 0, 0, null, null, null, null, null);
  }

  /**
   * 加载悬浮球资源，并回调 FloatResItem 对象
   *
   * @param context  Context
   * @param callback SimpleCallback<FloatResItem>
   */
  public void loadFloatItem(Context context, final SimpleCallback<FloatResItem> callback) {
    // Only relays the loaded item; a null callback is allowed, and the result is then discarded.
    FloatResManager.loadFloatRes(context, new SimpleCallback<FloatResItem>() {
      @SuppressWarnings("all")
      @Override
      public void onComplete(FloatResItem result) {
        if (callback != null) {
          callback.onComplete(result);
        }
      }
    });
  }

  /**
   * 登录成功，执行相关业务操作。
   *
   * @param context   Context
   * @param loginData 用户信息
   */
  public void onLoginSuccess(final Context context, final MyUserInfo loginData) {
    // The host learns of the login only at the end of a chain: verify status, then login notice,
    // then messages, then func_login with status 1. The unread-count load is started without
    // waiting for it.
    LogUtil.debug(TAG, "onLoginSuccess() called with: ctx = [" + context + "], userInfo = [" + loginData + "]");
    // Clearing the flag matters because doLogin sends the user straight to LoginActivity while it
    // is set, skipping auto-login.
    DataManager.getInstance().getGlobalData(context).setSwitchingAccount(false);
    checkUnReadMsg(context);
    ReportManager.reportVerifyStart(context);
    VerifyManager.checkVerifyStatus(context, new SimpleCallback<Void>() {
      @Override
      public void onComplete(Void result) {
        ReportManager.reportVerifyEnd(context);
        checkLoginNotice(context, loginData);
      }
    });
  }

  public void reportErrorLogs(Context context, String logs) {
    LogUtil.debug(TAG, "reportErrorLogs() called with: ctx = [" + context + "], logs = [" + logs + "]");
    // Submitted with type 0 and no callback, so the caller never learns whether the upload worked.
    ReportManager.submitReport(context, 0, logs, null);
  }

  public void pay(final Context context, final String serverId, final String safeOrderInfo, final int payPrice, final String desc) {
    LogUtil.debug(TAG, "pay() called with: ctx = [" + context + "], serverId = [" + serverId + "], order = [" + safeOrderInfo + "], price = [" + payPrice + "], desc = [" + desc + "]");
    GlobalData globalData = DataManager.getInstance().getGlobalData(context);
    // 判断是否初始化成功
    if (!globalData.isInitSuccess()) {
      ToastUtil.showLong(context, ResourceUtil.getString(context, "my_error_not_init"));
      return;
    }
    // 判断是否已登录
    if (!DataManager.getInstance().isLoggedIn(context)) {
      ToastUtil.showLong(context, ResourceUtil.getString(context, "my_error_not_login"));
      return;
    }
    // Reset to false at the start of every payment, before the pay screen can open.
    PreferenceStore.getInstance(context).putBoolean("pay_no_callback", false);
    // The pay center opens only once the ID check for the payment source completes. If that
    // callback never fires, no payment screen appears and the host gets no pay result.
    VerifyManager.checkVerifyId(context, VerifyIdActivity.FROM_PAY, new SimpleCallback<Void>() {
      @Override
      public void onComplete(Void result) {
        PayCenterActivity.start(context, payPrice, serverId, desc, safeOrderInfo);
      }
    });

  }

  public void init(Context context, String appId, String checkCode, String channelName, boolean isDebugMode, int orientation) {
    // The sign key is masked in the log while the other arguments are printed.
    LogUtil.debug(TAG, "init() called with: ctx = [" + context + "], appId = [" + appId + "], signKey = [***], packetId = [" + channelName + "], debug = [" + isDebugMode + "], screenOrientation = [" + orientation + "]");
    // Saving comes first so that activate and initSdk read the new app id, key and packet id from
    // GlobalData. activate does not wait for its result before initSdk starts.
    saveInitData(context, appId, checkCode, channelName, isDebugMode, orientation);
    activate(context);
    initSdk(context);
  }

  /**
   * Uses the same init and login guards as pay, but with no ID check before the screen opens.
   */
  public void go2UserCenter(Context context) {
    LogUtil.debug(TAG, "go2UserCenter() called with: ctx = [" + context + "]");
    if (!DataManager.getInstance().getGlobalData(context).isInitSuccess()) {
      ToastUtil.showLong(context, ResourceUtil.getString(context, "my_error_not_init"));
      return;
    }
    // 判断是否已登录
    if (!DataManager.getInstance().isLoggedIn(context)) {
      ToastUtil.showLong(context, ResourceUtil.getString(context, "my_error_not_login"));
      return;
    }
    UserCenterActivity.start(context);
  }

  public void onFloatItemClick(Context context, int type) {
    // Item ids 0, 1 and 2 open the user center on the tab with the same index, 3 opens vouchers
    // and 5 opens help. Each case first reports the opening. Id 4 and unknown ids do nothing.
    LogUtil.debug(TAG, "onFloatItemClick() called with: ctx = [" + context + "], itemId = [" + type + "]");
    if (context == null) {
      return;
    }
    switch (type) {
      case 0:
        ReportManager.reportAccountOpened(context, true);
        UserCenterActivity.startFromFloat(context, 0);
        break;

      case 1:
        ReportManager.reportMessagesOpened(context, true);
        UserCenterActivity.startFromFloat(context, 1);
        break;

      case 2:
        ReportManager.reportGiftsOpened(context, true);
        UserCenterActivity.startFromFloat(context, 2);
        break;

      case 3:
        ReportManager.reportVouchersOpened(context, true);
        QueryVoucherActivity.start(context);
        break;

      default:
        break;

      // Although this case follows default, a switch matches by value, so 5 still reaches here;
      // being last, it needs no break.
      case 5:
        ReportManager.reportHelpOpened(context, true);
        HelpActivity.start(context);
    }
  }

  /**
   * When not logged in, the host just gets a logout callback (func_login status 4) and the server
   * is not called. Otherwise the server logout runs behind a loading view. Success sets the
   * switching flag and then tells the host. An error only shows a toast: the flag is left
   * unchanged and the host is not notified.
   */
  public void switchAccount(final Context context) {
    // 未登录过不能切换游戏账号
    if (!DataManager.getInstance().isLoggedIn(context)) {
      callbackLogout();
      return;
    }
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Activity contexts get a loading view inside that activity, while other contexts get a
        // separate loading activity. Each hide call below mirrors the show chosen here.
        if (context instanceof Activity) {
          LoadingManager.getInstance().showWithoutMessage((Activity) context);
        } else {
          LoadingManager.getInstance().showLoadingActivity(context);
        }
        AccountActions.logout(context, new ResultCallback<Void>() {
          @Override
          public void onSuccess(Void result) {
            if (context instanceof Activity) {
              LoadingManager.getInstance().hide();
            } else {
              LoadingManager.getInstance().hideLoadingActivity(context);
            }
            // Set before the host is told, so the login that follows goes straight to
            // LoginActivity instead of auto-login.
            DataManager.getInstance().getGlobalData(context).setSwitchingAccount(true);
            callbackLogout();
          }

          @Override
          public void onError(int errorCode, String errorMsg) {
            if (context instanceof Activity) {
              LoadingManager.getInstance().hide();
            } else {
              LoadingManager.getInstance().hideLoadingActivity(context);
            }
            ToastUtil.showLong(context, errorMsg);
          }
        });
      }
    });

  }

  /**
   * 检测悬浮球是否可以显示，并将结果回调给宿主
   *
   * @param context Context
   */
  public void isFloatCanShow(Context context) {
    LogUtil.debug(TAG, "isFloatCanShow() called with: ctx = [" + context + "]");
    // The status is only computed when both init and login succeeded; otherwise the host receives
    // func_is_float_can_show with a null status.
    boolean show = DataManager.getInstance().getGlobalData(context).isInitSuccess()
      && DataManager.getInstance().isLoggedIn(context);
    FloatWindowStatus status = show ? FloatResManager.getFloatWindowStatus(context) : null;
    callbackToHost("func_is_float_can_show", false, 0, 0, null, null, null, status, null);
  }

  /**
   * Reached from checkUpdate when there is no update. finishInit runs only after the notice check
   * calls back.
   */
  public void checkInitNotice(final Context context) {
    LogUtil.debug(TAG, "checkInitNotice() called with: ctx = [" + context + "]");
    NoticeManager.getInstance().checkInitNotice(context, new SimpleCallback<Void>() {
      @Override
      public void onComplete(Void result) {
        finishInit(context);
      }
    });
  }

  /**
   * Only init success is checked here, not whether a user is already logged in.
   */
  public void login(Context context) {
    LogUtil.debug(TAG, "login() called with: ctx = [" + context + "]");
    if (!DataManager.getInstance().getGlobalData(context).isInitSuccess()) {
      ToastUtil.showLong(context, ResourceUtil.getString(context, "my_error_not_init"));
      return;
    }
    doLogin(context);
  }

  @SuppressWarnings("all")
  public void doLogin(Context context) {
    LogUtil.debug(TAG, "doLogin() called with: ctx = [" + context + "]");
    // Reported before any branch, so even the switching-account path counts as a login start.
    ReportManager.reportLoginStart(context);

    GlobalData globalData = DataManager.getInstance().getGlobalData(context);
    // 处于切换账号状态，直接进入登录界面
    if (globalData.isSwitchingAccount()) {
      LoginActivity.start(context);
      return;
    }

    // 尝试自动登录
    int lastLoginType = PreferenceStore.getInstance(context).getInt("user_login_type", 0);
    LogUtil.debugFormat(TAG, "doLogin: lastLoginMethod = %d", lastLoginType);
    String username, password;
    if (lastLoginType == 0) {
      username = PreferenceStore.getInstance(context).getString("username", "");
      password = PreferenceStore.getInstance(context).getString("password", "");
    } else {
      username = PreferenceStore.getInstance(context).getString("sms_login_phone", "");
      password = PreferenceStore.getInstance(context).getString("sms_login_token", "");
    }
    // Both values must be non-empty; otherwise control falls through to the account cache.
    if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
      int method = (lastLoginType == 0) ? 0 : 1;
      AutoLoginActivity.start(context, username, password, method);
      return;
    }

    // 尝试使用帐号缓存的第一个帐号信息自动登录
    AccountCache accountCache = new AccountCache(context);
    List<Account> accounts = accountCache.getAccounts();
    // 缓存账号为空，直接进入账号注册界面
    if (accounts.isEmpty()) {
      RegisterActivity.start(context);
      return;
    }
    // Only the first cached account is tried; any later entries are not used here.
    Account account = accounts.get(0);
    int type = account.getType();
    LogUtil.debugFormat(TAG, "doLogin: lastType = %d", type);
    // Cache types map the opposite way from the preference: type 1 uses the password and method 0.
    // For example, type 2 uses the token and method 1.
    if (type == 1) {
      username = account.getUsername();
      password = account.getPassword();
    } else {
      username = account.getUsername();
      password = account.getToken();
    }
    if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
      int method = (type == 1) ? 0 : 1;
      AutoLoginActivity.start(context, username, password, method);
    } else {
      // 进入登录界面
      LoginActivity.start(context);
    }
  }

  public void exit(Context context) {
    // The SDK exit screen opens only when init succeeded and the ads flag is exactly 1. Every
    // other case sends func_exit with status 0 so the host handles the exit.
    LogUtil.debug(TAG, "exit() called with: ctx = [" + context + "]");
    GlobalData globalData = DataManager.getInstance().getGlobalData(context);
    // 游戏未初始化成功，直接由 CP 处理
    if (!globalData.isInitSuccess()) {
      callbackExitByCP();
      return;
    }
    InitData initData = DataManager.getInstance().getInitData(context);
    if (initData.getAdsFlag() == 1) {
      // 打开 SDK 退出界面
      ExitActivity.start(context);
    } else {
      // 让 CP 处理退出操作
      callbackExitByCP();
    }
  }

  public void initFloat(Context context) {
    // Loads the float resources and sends them to the host as func_init_float.
    LogUtil.debug(TAG, "initFloat() called with: ctx = [" + context + "]");
    FloatResManager.loadFloatRes(context, new SimpleCallback<FloatResItem>() {
      @SuppressWarnings("all")
      @Override
      public void onComplete(FloatResItem result) {
        callbackInitFloat(result);
      }
    });
  }

  public void collectData(Context context, int status, String serverId, String roleName, String roleLevel, String vipLevel) {
    // Maps the arguments onto a LoginRequest, with status becoming the type and vipLevel the
    // extend field. It is submitted with no callback, so the outcome is not reported.
    LogUtil.debug(TAG, "collectData() called with: ctx = [" + context + "], dataType = [" + status + "], serverID = [" + serverId + "], roleName = [" + roleName + "], roleLevel = [" + roleLevel + "], extra = [" + vipLevel + "]");
    LoginRequest request = new LoginRequest();
    request.setType(status);
    request.setServerId(serverId);
    request.setRoleName(roleName);
    request.setRoleLevel(roleLevel);
    request.setExtend(vipLevel);
    AccountActions.submitRoleData(context, request, null);
  }

  public void destroy(Context context) {
    // Logs out on the server with no callback; the host gets no logout event from here.
    LogUtil.debug(TAG, "destroy() called with: ctx = [" + context + "]");
    AccountActions.logout(context, null);
  }

  /**
   * func_login uses status 1 for success, 2 for cancel and 4 for logout. func_pay uses 1 for
   * success, 2 for cancel and 3 for failure. func_exit uses 0 when the host should exit and 1 when
   * the SDK handled it.
   */
  public void callbackLoginCancel() {
    LogUtil.debug(TAG, "callbackLoginCancel() called");
    ReportManager.reportLoginCanceled(AppContext.getContext());
    callbackToHost("func_login", false, 2, 0, null, null, null, null, null);
  }

  public void callbackLogout() {
    LogUtil.debug(TAG, "callbackLogout() called");
    callbackToHost("func_login", false, 4, 0, null, null, null, null, null);
  }

  public void callbackPaySuccess() {
    LogUtil.debug(TAG, "callbackPaySuccess() called");
    callbackToHost("func_pay", false, 1, 0, null, null, null, null, null);
  }

  public void callbackPayCancel() {
    LogUtil.debug(TAG, "callbackPayCancel() called");
    callbackToHost("func_pay", false, 2, 0, null, null, null, null, null);
  }

  void callbackPayFail() {
    LogUtil.debug(TAG, "callbackPayFail() called");
    callbackToHost("func_pay", false, 3, 0, null, null, null, null, null);
  }

  private void callbackExitByCP() {
    LogUtil.debug(TAG, "callbackExitByCP() called");
    callbackToHost("func_exit", false, 0, 0, null, null, null, null, null);
  }

  public void callbackExitBySDK() {
    LogUtil.debug(TAG, "callbackExitBySDK() called");
    callbackToHost("func_exit", false, 1, 0, null, null, null, null, null);
  }

  /**
   * 释放悬浮球资源
   */
  public void releaseFloat() {
    // Only resets the float marks; nothing is sent to the host.
    FloatResManager.resetMarks();
  }

  /**
   * 更新主悬浮球，即清除未查看标记
   *
   * @param context Context
   */
  public void onFloatClick(Context context) {
    LogUtil.debug(TAG, "onFloatClick() called with: ctx = [" + context + "]");
    // Cached reports are uploaded before the float mark is cleared.
    ReportManager.uploadCachedReports(context);
    // The flag is set before the status is read, so the status sent to the host is computed after
    // this change.
    DataManager.getInstance().getGlobalData(context).setRemoveFloatMark(true);
    FloatWindowStatus status = FloatResManager.getFloatWindowStatus(context);
    callbackToHost("func_update_main_float", false, 0, 0, null, null, null, status, null);
  }

  /**
   * 客户端主动更新相应的悬浮球
   *
   * @param context Context
   */
  public void updateFloatItem(final Context context, final int type) {
    LogUtil.debug(TAG, "updateFloatItem() called with: ctx = [" + context + "], itemId = [" + type + "]");
    // Runs on a new thread, so the host receives func_update_float_item on that background thread,
    // not on the caller's thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        FloatWindowStatus status = FloatResManager.consumeItemMark(context, type);
        callbackToHost("func_update_float_item", false, 0, 0, null, null, null, status, null);
      }
    }).start();
  }

  private void initSdk(final Context context) {
    // Every retry from the error dialog re-enters here and reports init start again; the number of
    // retries has no limit.
    LogUtil.debug(TAG, "initSDK() called with: ctx = [" + context + "]");
    ReportManager.reportInitStart(context);
    InitLoader.loadInitData(context, new ResultCallback<InitData>() {
      @Override
      public void onSuccess(InitData result) {
        runPostInit(context);
      }

      @Override
      public void onError(int errorCode, String errorMsg) {
        // The exit button closes the dialog and forces exit. The retry button closes it and starts
        // the whole init load again.
        DialogManager.getInstance().showDialog(context, null,
          ResourceUtil.getString(context, "my_init_fail_tip"),
          ResourceUtil.getString(context, "my_exit_game"),
          new DialogManager.DialogCallback() {
            @Override
            public void onAction(Activity activity) {
              activity.finish();
              forceExit(context);
            }
          },
          ResourceUtil.getString(context, "my_init_retry"),
          new DialogManager.DialogCallback() {
            @Override
            public void onAction(Activity activity) {
              activity.finish();
              initSdk(context);
            }
          });
      }
    });
  }

  private void runPostInit(final Context context) {
    // The three steps run one after another on one background thread, while checkUpdate runs at
    // once on the caller's thread. func_save_plugin_info can therefore reach the host before or
    // after func_init.
    new Thread(new Runnable() {
      @Override
      public void run() {
        savePluginVersion(context);
        getPayTypeList(context);
        uploadLogs(context);
      }
    }).start();
    checkUpdate(context);
  }

  private void saveInitData(Context context, String appId, String checkCode, String channelName, boolean isDebugMode, int orientation) {
    // Every field is set before saveCache, so the cache is written once with all of them,
    // including the switching flag reset to false.
    LogUtil.debug(TAG, "initData() called with: ctx = [" + context + "], appId = [" + appId + "], signKey = [***], packetId = [" + channelName + "], debug = [" + isDebugMode + "], screenOrientation = [" + orientation + "]");
    GlobalData globalData = DataManager.getInstance().getGlobalData(context);
    globalData.setAppId(appId);
    globalData.setSignKey(checkCode);
    globalData.setPacketId(channelName);
    globalData.setDebugMode(isDebugMode);
    globalData.setScreenOrientation(orientation);
    globalData.setSwitchingAccount(false);
    DataManager.getInstance().saveCache(context);
  }

  private void activate(Context context) {
    LogUtil.debug(TAG, "activate() called with: ctx = [" + context + "]");
    // Activation is started with no callback, so its result never affects init.
    InitLoader.activateDevice(context, null);
  }

  private void savePluginVersion(Context context) {
    LogUtil.debug(TAG, "savePluginVersion() called with: ctx = [" + context + "]");
    GlobalData globalData = DataManager.getInstance().getGlobalData(context);
    InitData initData = DataManager.getInstance().getInitData(context);
    // The plugin-mode flag goes in the boolean slot, the SDK sub-version code as the status code,
    // and the init data's SDK flag as config1.
    callbackToHost("func_save_plugin_info", globalData.isPluginMode(), Constants.SdkVersion.SDK_SUB_VERSION_CODE, initData.getSdkFlag(), null, null, null, null, null);
  }

  private void getPayTypeList(Context context) {
    LogUtil.debug(TAG, "getPayTypeList() called with: ctx = [" + context + "]");
    // Started with no callback; init does not wait for the pay list.
    PayManager.fetchPayList(context, null);
  }

  private void uploadLogs(Context context) {
    LogUtil.debug(TAG, "uploadLogs() called with: ctx = [" + context + "]");
    InitData initData = DataManager.getInstance().getInitData(context);
    // 是否允许上传异常日志
    if (initData.getReportFlag() == 0) {
      // 直接不上传
      return;
    }
    ReportManager.uploadErrorLogsAsync(context);
  }

  private void checkUpdate(final Context context) {
    LogUtil.debug(TAG, "checkUpdate() called with: ctx = [" + context + "]");
    InitData initData = DataManager.getInstance().getInitData(context);
    final int updateFlag = initData.getUpdateFlag();
    final String updateUrl = initData.getUpdateUrl();
    // With no update (flag 0 or empty URL), init goes on to the init notice. On the update path
    // this method does not call checkInitNotice; the update screen is opened instead.
    if (updateFlag == 0 || StringUtil.isEmpty(updateUrl)) {
      checkInitNotice(context);
      return;
    }
    // With an update, init stops here and opens the update screen. That screen gets the file size,
    // the local path (empty when no file is returned), the force flag, the URL and whether
    // updateFlag is exactly 1. For example, flag 2 with a URL passes false in that last slot.
    DownloadManager.checkLocalFile(updateUrl, new File(Constants.StoragePaths.DOWNLOAD_DIR), new DownloadManager.DownloadCallback() {
      @Override
      public void onResult(boolean forceUpdate, File file, long size) {
        UpdateActivity.start(context, size, (file == null) ? "" : file.getAbsolutePath(), forceUpdate, updateUrl, updateFlag == 1);
      }
    });
  }

  private void finishInit(Context context) {
    // The plugin update check is started asynchronously. The init-end report is sent, the loading
    // activity is hidden, and only then is func_init sent with true, the one success signal the
    // host gets for init.
    checkPluginUpdate(context);
    ReportManager.reportInitEnd(context, ReportEvent.RESULT_SUCCESS);
    LoadingManager.getInstance().hideLoadingActivity(context);
    callbackToHost("func_init", true, 0, 0, null, null, null, null, null);
  }

  private void checkPluginUpdate(Context context) {
    LogUtil.debug(TAG, "checkPluginUpdate() called with: ctx = [" + context + "]");
    PluginUpdateManager.checkPluginUpdateAsync(context);
  }

  private void checkUnReadMsg(Context context) {
    LogUtil.debug(TAG, "checkUnReadMsg() called with: ctx = [" + context + "]");
    // Loaded with no callback, so login success does not wait for the count.
    MessageManager.loadUnreadCount(context, null);
  }

  private void checkLoginNotice(final Context context, final MyUserInfo userInfo) {
    LogUtil.debug(TAG, "checkLoginNotice() called with: ctx = [" + context + "], userInfo = [" + userInfo + "]");
    // The message check starts only after the login notice completes.
    NoticeManager.getInstance().checkLoginNotice(context, new SimpleCallback<Void>() {
      @SuppressWarnings("all")
      @Override
      public void onComplete(Void result) {
        checkMsg(context, userInfo);
      }
    });
  }

  private void checkMsg(final Context context, final MyUserInfo userInfo) {
    LogUtil.debug(TAG, "checkMsg() called with: ctx = [" + context + "], userInfo = [" + userInfo + "]");
    ReportManager.reportCheckMsgStart(context);
    // The host gets the login result only after the message check completes.
    MessageManager.getInstance().checkMessages(context, new SimpleCallback<Void>() {
      @SuppressWarnings("all")
      @Override
      public void onComplete(Void result) {
        ReportManager.reportCheckMsgEnd(context);
        callbackLoginSuccess(context, userInfo);
      }
    });
  }

  private void callbackLoginSuccess(Context context, MyUserInfo userInfo) {
    LogUtil.debug(TAG, "callbackLoginSuccess() called with: ctx = [" + context + "], userInfo = [" + userInfo + "]");
    ReportManager.reportLoginSuccess(context);
    LoadingManager.getInstance().hideLoadingActivity(context);
    // The loginData given to onLoginSuccess must not be null, since toContent is called on it
    // here.
    callbackToHost("func_login", false, 1, 0, userInfo.toContent(), null, null, null, null);
  }

  /**
   * Every callback to the host goes through here. The two type parameters are unconstrained, so
   * any object passes through. The callers in this class put their status or item in the eighth
   * argument and null in the ninth.
   */
  private <T, V> void callbackToHost(String action, boolean absResult, int statusCode, int config1, String userInfo, String extraStr, String key, T floatItem, V floatWindowStatus) {
    if (this.hostCallback == null) {
      LogUtil.error(TAG, "callbackToHost: mHostCallback is null");
      return;
    }
    hostCallback.onResult(action, absResult, statusCode, config1, userInfo, extraStr, key, floatItem, floatWindowStatus);
  }

  void savePluginUpdateInfoInHost(Context context, String result) {
    LogUtil.debug(TAG, "savePluginUpdateInfoInHost() called with: ctx = [" + context + "], info = [" + result + "]");
    // The update info string travels in the userInfo slot.
    callbackToHost("func_save_plugin_update_info", false, 0, 0, result, null, null, null, null);
  }

  void isPluginVersionValid(int version, SimpleCallback<Boolean> callback) {
    LogUtil.debug(TAG, "isPluginVersionValid() called with: code = [" + version + "], callbackToHost = [" + callback + "]");
    // The callback is stored before the host is asked, so an answer the host sends from inside
    // onResult still finds it in onPluginEvent.
    this.pluginVersionCallback = callback;
    callbackToHost("func_check_plugin_version", false, version, 0, null, null, null, null, null);
  }

  private void callbackInitFloat(FloatResItem initFloatWindowStatus) {
    // The loaded item goes in the eighth argument, as with the float-status calls.
    callbackToHost("func_init_float", false, 0, 0, null, null, null, initFloatWindowStatus, null);
  }


}
