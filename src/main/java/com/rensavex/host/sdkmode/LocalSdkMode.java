/*
 * Runs the core in the host's own process, forwarding each call straight to the SdkCore singleton.
 * Calls that expect an answer first store the caller's listener in a field, and HostCallbackImpl,
 * which is registered as the core's host callback and built with this mode, can read those fields
 * through the getters. saveHostInfo is shared with MyPluginService, so both modes leave the same
 * kind of version info in the core's GlobalData.
 */
package com.rensavex.host.sdkmode;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.SdkInfo;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.host.floatview.FloatWindowManager;
import com.rensavex.host.session.HostCallbackImpl;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地模式：在同一进程内直接调用 SdkCore。
 * 各接口传入的监听保存在这里，SdkCore 的结果经 HostCallbackImpl 回调给它们。
 */
public class LocalSdkMode implements SdkMode {

    private static final String TAG = LogUtil.prefixTag("LocalSdkMode");

    /**
     * Each call replaces the stored listener, so only the most recent login, pay, exit or float
     * request can receive its result.
     */
    protected MyInitListener initListener;
    protected MyLoginListener loginListener;
    protected MyPayListener payListener;
    protected MyExitListener exitListener;
    protected ResultCallback<FloatWindowStatus> floatStatusCallback;
    protected ResultCallback<FloatResItem> floatResCallback;

    @Override
    public void init(Context context, String appId, String appKey, String channelId, String hostInfo,
                     boolean isStandardGame, MyInitListener initListener) {
        LogUtil.debug(TAG, "init: appId = " + appId + ", channelId = " + channelId);
        this.initListener = initListener;
        // Host info is stored before init, so the version info is in GlobalData before the core
        // starts.
        saveHostInfo(context, hostInfo);
        // 必须在 init 之前设置，否则核心的回调都会被丢弃
        SdkCore.getInstance().setHostCallback(new HostCallbackImpl(context, this, SdkCore.getInstance()));
        // Debug mode is always off here and the orientation comes from the context, while the
        // plugin path takes both from Intent extras.
        SdkCore.getInstance().init(context, appId, appKey, channelId, false,
                AppContext.getScreenOrientation(context));
    }

    @Override
    public void reportInitRecord(Context context, String reportContent) {
        // The report string reaches the core unchanged through reportErrorLogs.
        SdkCore.getInstance().reportErrorLogs(context, reportContent);
    }

    @Override
    public void destroy(Context context) {
        // Float resources are released before the core is destroyed.
        SdkCore.getInstance().releaseFloat();
        SdkCore.getInstance().destroy(context);
    }

    @Override
    public void onDetach(Context context) {
        // 宿主不再接收核心的回调
        SdkCore.getInstance().setHostCallback(null);
    }

    @Override
    public void onAppCreate(Context context) {
        // AppContext is set up and a callback registered at application creation, so core results
        // delivered before the next init still reach a HostCallbackImpl.
        AppContext.init(context);
        SdkCore.getInstance().setHostCallback(new HostCallbackImpl(context, this, SdkCore.getInstance()));
    }

    @Override
    public void login(Context context, MyLoginListener loginListener) {
        this.loginListener = loginListener;
        SdkCore.getInstance().login(context);
    }

    @Override
    public void collectData(Context context, int dataType, String serverId, String roleName,
                            String roleLevel, String ext) {
        SdkCore.getInstance().collectData(context, dataType, serverId, roleName, roleLevel, ext);
    }

    @Override
    public void pay(Context context, String orderNo, String serverId, int price, String productDesc,
                    MyPayListener payListener) {
        this.payListener = payListener;
        // 游戏订单号作为订单信息（custominfo）传给核心
        SdkCore.getInstance().pay(context, serverId, orderNo, price, productDesc);
    }

    @Override
    public void getFloatWindowStatus(Context context, ResultCallback<FloatWindowStatus> resultCallback) {
        // isFloatCanShow gives nothing back here, and the status is delivered later to whoever
        // reads getFloatStatusCallback.
        this.floatStatusCallback = resultCallback;
        SdkCore.getInstance().isFloatCanShow(context);
    }

    @Override
    public void delayFloatWindow(Context context, int delayTime) {
        // Handled entirely in the host by FloatWindowManager, without calling the core.
        FloatWindowManager.getInstance().delay(delayTime);
    }

    @Override
    public void go2UserCenter(Context context) {
        SdkCore.getInstance().go2UserCenter(context);
    }

    @Override
    public void switchAccount(Context context) {
        SdkCore.getInstance().switchAccount(context);
    }

    @Override
    public void exit(Context context, MyExitListener exitListener) {
        this.exitListener = exitListener;
        SdkCore.getInstance().exit(context);
    }

    @Override
    public void loadFloatResource(Context context, ResultCallback<FloatResItem> resultCallback) {
        // initFloat gives nothing back here, and resources reach the stored callback one
        // FloatResItem at a time.
        this.floatResCallback = resultCallback;
        SdkCore.getInstance().initFloat(context);
    }

    @Override
    public void onFloatClick(Context context) {
        SdkCore.getInstance().onFloatClick(context);
    }

    @Override
    public void onFloatItemClick(Context context, int itemId) {
        SdkCore.getInstance().onFloatItemClick(context, itemId);
    }

    /**
     * 把宿主信息（AppContext.getHostInfo 生成的 JSON）交给核心的 GlobalData（插件中的 MyPluginService 同样调用）
     */
    public static void saveHostInfo(Context context, String hostInfo) {
        SdkInfo sdkInfo = new SdkInfo();
        // A null or empty string skips parsing, leaving only the plugin version set below.
        if (!StringUtil.isEmpty(hostInfo)) {
            try {
                JSONObject object = new JSONObject(hostInfo);
                sdkInfo.setAppVersionCode(JsonUtil.optInt(object, Constants.IntentKeys.KEY_APP_VERSION_CODE));
                sdkInfo.setAppVersionName(JsonUtil.optString(object, Constants.IntentKeys.KEY_APP_VERSION_NAME));
                sdkInfo.setHostVersionCode(JsonUtil.optInt(object, Constants.IntentKeys.KEY_HOST_VERSION_CODE));
                sdkInfo.setHostVersionName(JsonUtil.optString(object, Constants.IntentKeys.KEY_HOST_VERSION_NAME));
                sdkInfo.setHostSubVersionCode(JsonUtil.optInt(object, Constants.IntentKeys.KEY_HOST_SUB_VERSION_CODE));
                sdkInfo.setHostPackageName(JsonUtil.optString(object, Constants.IntentKeys.KEY_HOST_PACKAGE_NAME));
                sdkInfo.setHostApplicationName(JsonUtil.optString(object, Constants.IntentKeys.KEY_HOST_APP_NAME));
            } catch (JSONException e) {
                // Fields set before a parse error are kept, and the partly filled SdkInfo is still
                // stored.
                LogUtil.errorWithThrowable(TAG, "saveHostInfo: ", e);
            }
        }
        // 运行的核心的版本（本地模式下即宿主自带的核心）
        sdkInfo.setPluginVersionCode(Constants.SdkVersion.SDK_SUB_VERSION_CODE);
        // A new SdkInfo is always stored, replacing any earlier one, so version info is present
        // for MyPluginService.sendToHost once this has run.
        DataManager.getInstance().getGlobalData(context).setVersionInfo(sdkInfo);
    }

    public MyInitListener getInitListener() {
        return initListener;
    }

    public MyLoginListener getLoginListener() {
        return loginListener;
    }

    public MyPayListener getPayListener() {
        return payListener;
    }

    public MyExitListener getExitListener() {
        return exitListener;
    }

    public ResultCallback<FloatWindowStatus> getFloatStatusCallback() {
        return floatStatusCallback;
    }

    public ResultCallback<FloatResItem> getFloatResCallback() {
        return floatResCallback;
    }
}
