/*
 * Dispatches each result from the core by its action string. Login, pay, init, exit and float
 * results go to whatever listener or callback the LocalSdkMode currently holds. Plugin bookkeeping
 * actions write preferences through PluginHelper or a version record, and the version check
 * answers back through coreEventListener. Because listeners are reached only through LocalSdkMode
 * getters and answers go only through HostEventListener, the same class serves both modes. Unknown
 * actions are ignored, and a result whose listener is null is dropped silently.
 */
package com.rensavex.host.session;

import android.content.Context;

import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.callback.HostCallback;
import com.rensavex.core.callback.HostEventListener;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.SdkVersionRecord;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.host.data.InitRecord;
import com.rensavex.host.sdkmode.LocalSdkMode;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;
import com.rensavex.open.MyUserInfo;

/**
 * 宿主侧接收核心结果（func_*），转给 SdkMode 中保存的监听。
 */
public class HostCallbackImpl implements HostCallback {

    private static final String TAG = LogUtil.prefixTag("HostCallback");

    /**
     * Holds the application context taken in the constructor, so preference writes never depend on
     * an activity.
     */
    private final Context context;
    private final LocalSdkMode sdkMode;
    /**
     * 宿主回答核心的通道：本地模式为 SdkCore，插件模式为 HostService
     */
    private final HostEventListener coreEventListener;

    public HostCallbackImpl(Context context, LocalSdkMode sdkMode, HostEventListener coreEventListener) {
        // Using the application context keeps this long-lived callback from holding on to the
        // caller's activity.
        this.context = context.getApplicationContext();
        this.sdkMode = sdkMode;
        this.coreEventListener = coreEventListener;
    }

    @Override
    public void onResult(String action, boolean absResult, int statusCode, int config1, String userInfo,
                         String extraStr, String key, Object floatItem, Object floatWindowStatus) {
        // The parameters change meaning with the action. For FUNC_SAVE_PLUGIN_INFO, absResult
        // means plugin mode and statusCode is the core version. For FUNC_CHECK_PLUGIN_VERSION,
        // statusCode is a version. For FUNC_SAVE_PLUGIN_UPDATE_INFO, userInfo holds the record.
        LogUtil.debug(TAG, "onResult: action = " + action + ", absResult = " + absResult + ", statusCode = " + statusCode);
        if (Constants.IntentKeys.FUNC_INIT.equals(action)) {
            MyInitListener initListener = sdkMode.getInitListener();
            // Init uses absResult rather than statusCode to choose between success and failure,
            // and extraStr carries the failure text.
            if (initListener != null) {
                if (absResult) {
                    initListener.onSuccess();
                } else {
                    initListener.onFail(extraStr);
                }
            }
        } else if (Constants.IntentKeys.FUNC_LOGIN.equals(action)) {
            MyLoginListener loginListener = sdkMode.getLoginListener();
            if (loginListener == null) {
                return;
            }
            // 1 成功, 2 取消, 4 注销
            if (statusCode == 1) {
                // fromContent returns null for empty or non-JSON content, so onSuccess can receive
                // null. Status codes other than 1, 2 and 4 are ignored, so onFail is never called
                // from here.
                loginListener.onSuccess(MyUserInfo.fromContent(userInfo));
            } else if (statusCode == 2) {
                loginListener.onCancel();
            } else if (statusCode == 4) {
                loginListener.onLogout();
            }
        } else if (Constants.IntentKeys.FUNC_PAY.equals(action)) {
            MyPayListener payListener = sdkMode.getPayListener();
            if (payListener == null) {
                return;
            }
            // 1 成功, 2 取消, 3 失败
            if (statusCode == 1) {
                // Any other status code leaves the pay listener uncalled.
                payListener.onSuccess();
            } else if (statusCode == 2) {
                payListener.onCancel();
            } else if (statusCode == 3) {
                payListener.onFail();
            }
        } else if (Constants.IntentKeys.FUNC_EXIT.equals(action)) {
            MyExitListener exitListener = sdkMode.getExitListener();
            if (exitListener == null) {
                return;
            }
            // 0 由游戏处理退出, 1 已在 SDK 界面确认退出
            if (statusCode == 0) {
                // Codes other than 0 and 1 are ignored.
                exitListener.exitByCp();
            } else if (statusCode == 1) {
                exitListener.exitBySDK();
            }
        } else if (Constants.IntentKeys.FUNC_FORCE_EXIT.equals(action)) {
            // The host detaches first so no further callbacks are delivered, and then the process
            // is killed, so nothing after this branch runs.
            SdkInternal.getInstance().onDetach(context);
            AppUtils.killCurrentProcess();
        } else if (Constants.IntentKeys.FUNC_SAVE_PLUGIN_INFO.equals(action)) {
            // absResult is read as the plugin-mode flag and statusCode as the core version.
            saveVersionRecord(absResult, statusCode);
        } else if (Constants.IntentKeys.FUNC_SAVE_PLUGIN_UPDATE_INFO.equals(action)) {
            // The record arrives in userInfo; an empty string clears the stored record.
            PluginHelper.setUpdateRecord(context, userInfo);
        } else if (Constants.IntentKeys.FUNC_CHECK_PLUGIN_VERSION.equals(action)) {
            // statusCode 为要下载的插件版本
            boolean valid = PluginHelper.isVersionValid(context, statusCode);
            // Versions of 0 or less, and versions on the invalid list, are answered with false.
            coreEventListener.onPluginEvent(Constants.IntentKeys.FUNC_CHECK_PLUGIN_VERSION, 0, valid, null);
        } else if (Constants.IntentKeys.FUNC_INIT_FLOAT.equals(action)) {
            // The getter is read twice; a null item is still passed to a non-null callback.
            if (sdkMode.getFloatResCallback() != null) {
                sdkMode.getFloatResCallback().onResult((FloatResItem) floatItem);
            }
        } else if (Constants.IntentKeys.FUNC_IS_FLOAT_CAN_SHOW.equals(action)) {
            if (sdkMode.getFloatStatusCallback() != null) {
                // The status travels in floatItem, not in floatWindowStatus; a null item reaches
                // the callback as null, which the interface says means the window is not shown.
                sdkMode.getFloatStatusCallback().onResult((FloatWindowStatus) floatItem);
            }
        } else if (Constants.IntentKeys.FUNC_UPDATE_MAIN_FLOAT.equals(action)
                || Constants.IntentKeys.FUNC_UPDATE_FLOAT_ITEM.equals(action)) {
            // Both update actions redraw the float window from the status carried in floatItem.
            SdkInternal.getInstance().updateFloatWindow((FloatWindowStatus) floatItem);
        }
    }

    /**
     * 保存本次运行的版本记录，下次初始化时读回（sdk_version_record）
     *
     * @param pluginMode  核心是否运行在插件模式
     * @param coreVersion 核心的版本号
     */
    private void saveVersionRecord(boolean pluginMode, int coreVersion) {
        // With no init record, the plugin and update versions are both recorded as 0.
        InitRecord initRecord = SdkInternal.getInstance().getInitRecord();
        // Mode is stored as 1 or 0, next to the host's SDK version codes; sdkVersion is then
        // overwritten with the core's version. Example: plugin mode with core version 120 and no
        // init record gives mode 1, sdkVersion 120, plugin version 0 and update version 0.
        SdkVersionRecord record = new SdkVersionRecord(pluginMode ? 1 : 0,
                Constants.SdkVersion.SDK_VERSION_CODE, Constants.SdkVersion.SDK_SUB_VERSION_CODE,
                initRecord == null ? 0 : initRecord.getPluginVersion());
        record.sdkVersion = coreVersion;
        record.updateVersion = initRecord == null ? 0 : initRecord.getUpdateVersion();
        PreferenceStore.getInstance(context).putObject(Constants.PrefKeys.KEY_SDK_VERSION_RECORD, record);
    }
}
