/*
 * Runs the core inside the plugin package and talks to the host only through started-service
 * Intents. Each incoming Intent names a call in KEY_FUNCTION, and handleFunction registers this
 * service as the core's HostCallback before making the matching SdkCore call with values unpacked
 * from the extras. Every result the core reports arrives in onResult, is packed under fixed extra
 * keys and sent by sendToHost to the host's HostService. The host's own answers come back here as
 * FUNC_HANDLE_FUNCTION. sendToHost can address a reply only once version info is present in
 * GlobalData, and the FUNC_INIT branch is what stores it.
 */
package com.rensavex.core.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.SdkInfo;
import com.rensavex.core.callback.HostCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.Constants.IntentKeys;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.service.BaseService;
import com.rensavex.host.sdkmode.LocalSdkMode;

/**
 * 插件包中运行核心的服务：宿主的插件模式（PluginSdkMode）把每个调用作为 Intent 发到这里，
 * 这里做本地模式所做的 SdkCore 调用；核心的每个 func_* 结果作为 Intent 发回宿主的 HostService。
 */
public class MyPluginService extends BaseService implements HostCallback {

    private static final String TAG = LogUtil.prefixTag("MyPluginService");

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the first onStartCommand, so AppContext is ready before any core call below
        // is dispatched.
        AppContext.init(getAppContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the host reaches this service only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // A null Intent carries no function name and is ignored.
        if (intent != null) {
            handleFunction(getAppContext(), intent);
        }
        return result;
    }

    private void handleFunction(Context context, Intent intent) {
        // A missing or unknown function name matches no branch below, because each test calls
        // equals on the constant, so such an Intent is dropped without error.
        String function = intent.getStringExtra(IntentKeys.KEY_FUNCTION);
        LogUtil.debug(TAG, "handleFunction: " + function);
        SdkCore core = SdkCore.getInstance();
        // 必须在调用核心之前设置，否则核心的回调都会被丢弃
        core.setHostCallback(this);
        if (IntentKeys.FUNC_INIT.equals(function)) {
            // 核心运行在插件模式
            DataManager.getInstance().resetPluginMode(context, true);
            LocalSdkMode.saveHostInfo(context, intent.getStringExtra(IntentKeys.KEY_VALUE_STRING));
            // Missing extras fall back to debug mode off and orientation 1, and missing strings
            // stay null.
            core.init(context, intent.getStringExtra(IntentKeys.KEY_APP_ID),
                    intent.getStringExtra(IntentKeys.KEY_SIGN_KEY),
                    intent.getStringExtra(IntentKeys.KEY_PACKET_ID),
                    intent.getBooleanExtra(IntentKeys.KEY_DEBUG_MODE, false),
                    intent.getIntExtra(IntentKeys.KEY_ORIENTATION, 1));
        } else if (IntentKeys.FUNC_LOGIN.equals(function)) {
            core.login(context);
        } else if (IntentKeys.FUNC_PAY.equals(function)) {
            // Arguments go in the order server id, order, price, description, and a missing price
            // reaches the core as 0.
            core.pay(context, intent.getStringExtra(IntentKeys.KEY_PAY_SERVER_ID),
                    intent.getStringExtra(IntentKeys.KEY_PAY_ORDER),
                    intent.getIntExtra(IntentKeys.KEY_PAY_PRICE, 0),
                    intent.getStringExtra(IntentKeys.KEY_PAY_DESC));
        } else if (IntentKeys.FUNC_COLLECT.equals(function)) {
            core.collectData(context, intent.getIntExtra(IntentKeys.KEY_COLLECT_TYPE, 0),
                    intent.getStringExtra(IntentKeys.KEY_COLLECT_SERVER_ID),
                    intent.getStringExtra(IntentKeys.KEY_COLLECT_ROLE_NAME),
                    intent.getStringExtra(IntentKeys.KEY_COLLECT_ROLE_LEVEL),
                    intent.getStringExtra(IntentKeys.KEY_COLLECT_EXTRA));
        } else if (IntentKeys.FUNC_GO_TO_USER_CENTER.equals(function)) {
            core.go2UserCenter(context);
        } else if (IntentKeys.FUNC_SWITCH_ACCOUNT.equals(function)) {
            core.switchAccount(context);
        } else if (IntentKeys.FUNC_EXIT.equals(function)) {
            core.exit(context);
        } else if (IntentKeys.FUNC_IS_FLOAT_CAN_SHOW.equals(function)) {
            core.isFloatCanShow(context);
        } else if (IntentKeys.FUNC_INIT_FLOAT.equals(function)) {
            core.initFloat(context);
        } else if (IntentKeys.FUNC_ON_FLOAT_CLICK.equals(function)) {
            core.onFloatClick(context);
        } else if (IntentKeys.FUNC_ON_FLOAT_ITEM_CLICK.equals(function)) {
            core.onFloatItemClick(context, intent.getIntExtra(IntentKeys.KEY_VALUE_INT, 0));
        } else if (IntentKeys.FUNC_REPORT_ERROR.equals(function)) {
            core.reportErrorLogs(context, intent.getStringExtra(IntentKeys.KEY_VALUE_STRING));
        } else if (IntentKeys.FUNC_HANDLE_FUNCTION.equals(function)) {
            // 宿主对核心的回答（HostService.onPluginEvent）
            core.onPluginEvent(intent.getStringExtra(IntentKeys.KEY_VALUE_STRING),
                    intent.getIntExtra(IntentKeys.KEY_VALUE_INT, 0),
                    intent.getBooleanExtra(IntentKeys.KEY_VALUE_BOOLEAN, false),
                    intent.getStringExtra(IntentKeys.KEY_VALUE_STRING2));
        } else if (IntentKeys.FUNC_DESTROY.equals(function)) {
            core.releaseFloat();
            // Floating window resources are released before the core is destroyed, the same order
            // LocalSdkMode.destroy uses. HostService is then told to stop, and on that name it
            // calls stopSelf instead of forwarding a result.
            core.destroy(context);
            // 核心已释放，宿主不再需要接收结果
            sendToHost(new Intent().putExtra(IntentKeys.KEY_RESULT_FUNCTION, IntentKeys.FUNC_STOP_HOST_SERVICE));
        }
    }

    /**
     * 核心的结果作为 Intent 发回宿主的 HostService
     */
    @Override
    public void onResult(String action, boolean absResult, int statusCode, int config1, String userInfo,
                         String extraStr, String key, Object floatItem, Object floatWindowStatus) {
        // Every argument goes under a fixed key that HostService.onStartCommand reads back, and
        // host answers return under the same keys in the FUNC_HANDLE_FUNCTION branch. floatItem
        // and floatWindowStatus must each be null or Parcelable, or the cast throws
        // ClassCastException before anything is sent.
        sendToHost(new Intent()
                .putExtra(IntentKeys.KEY_RESULT_FUNCTION, action)
                .putExtra(IntentKeys.KEY_VALUE_BOOLEAN, absResult)
                .putExtra(IntentKeys.KEY_VALUE_INT, statusCode)
                .putExtra(IntentKeys.KEY_VALUE_INT2, config1)
                .putExtra(IntentKeys.KEY_VALUE_STRING, userInfo)
                .putExtra(IntentKeys.KEY_VALUE_STRING2, extraStr)
                .putExtra(IntentKeys.KEY_VALUE_STRING3, key)
                .putExtra(IntentKeys.KEY_VALUE_PARCELABLE, (Parcelable) floatItem)
                .putExtra(IntentKeys.KEY_VALUE_PARCELABLE2, (Parcelable) floatWindowStatus));
    }

    /**
     * 宿主包名来自初始化时的宿主信息
     */
    private void sendToHost(Intent intent) {
        // Host info is stored through LocalSdkMode.saveHostInfo in the FUNC_INIT branch, and while
        // none is stored each result is logged and dropped.
        SdkInfo versionInfo = DataManager.getInstance().getGlobalData(this).getVersionInfo();
        if (versionInfo == null) {
            LogUtil.error(TAG, "sendToHost: not inited, drop " + intent.getStringExtra(IntentKeys.KEY_RESULT_FUNCTION));
            return;
        }
        // The explicit component pairs the host package with the fixed HostService class name, so
        // the Intent is delivered only to that service.
        intent.setComponent(new ComponentName(versionInfo.getHostPackageName(),
                Constants.PluginConstants.HOST_SERVICE_CLASS));
        startService(intent);
    }
}
