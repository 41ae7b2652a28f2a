/*
 * Forwards every SDK call to a service in the plugin package as an explicit Intent. Each Intent is
 * tagged with a function name under KEY_FUNCTION and carries the call's arguments as extras.
 * Listener and callback arguments are never sent; they are stored in inherited fields, and results
 * that come back later are handed to them. The static current field is the shared link for those
 * results: init and onAppCreate set it to this instance, onDetach clears it, and getCurrent hands
 * it to callers in this package. Results only arrive after startService returns, so each method
 * stores its listener before it sends the Intent.
 */
package com.rensavex.host.sdkmode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.Constants.IntentKeys;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;

/**
 * 插件模式：核心运行在 DroidPlugin 加载的插件包（com.rensavex.plugin）中。
 * 每个调用作为 Intent 发给插件的 MyPluginService，由它做本地模式所做的 SdkCore 调用；
 * 核心的结果由 HostService 收到，经与本地模式相同的 HostCallbackImpl 回调给这里保存的监听。
 * 浮窗的显示与延时仍在宿主中（继承本地模式）。
 */
public class PluginSdkMode extends LocalSdkMode {

    private static final String TAG = LogUtil.prefixTag("PluginSdkMode");

    /**
     * 接收核心结果的插件模式，HostService 把结果交给它保存的监听
     */
    private static volatile PluginSdkMode current;

    /**
     * Returns null before init or onAppCreate has run and after onDetach, so a result arriving
     * then has no instance to be delivered to.
     */
    static PluginSdkMode getCurrent() {
        return current;
    }

    @Override
    public void init(Context context, String appId, String appKey, String channelId, String hostInfo,
                     boolean isStandardGame, MyInitListener initListener) {
        LogUtil.debug(TAG, "init: appId = " + appId + ", channelId = " + channelId);
        // The listener is stored before sending because the init result comes back later through
        // the callback path. Calling init again replaces the earlier listener.
        this.initListener = initListener;
        // Registering here as well means an instance that skipped onAppCreate, or was detached
        // earlier, receives results again.
        current = this;
        // appKey travels under KEY_SIGN_KEY and channelId under KEY_PACKET_ID. Debug mode is
        // always sent as false, isStandardGame is not forwarded, and the orientation is read from
        // the host context at call time.
        send(context, newPluginIntent(IntentKeys.FUNC_INIT)
                .putExtra(IntentKeys.KEY_APP_ID, appId)
                .putExtra(IntentKeys.KEY_SIGN_KEY, appKey)
                .putExtra(IntentKeys.KEY_PACKET_ID, channelId)
                .putExtra(IntentKeys.KEY_DEBUG_MODE, false)
                .putExtra(IntentKeys.KEY_ORIENTATION, AppContext.getScreenOrientation(context))
                .putExtra(IntentKeys.KEY_VALUE_STRING, hostInfo));
    }

    @Override
    public void reportInitRecord(Context context, String reportContent) {
        // One-way call: only the report text is sent, and no listener waits for an answer.
        send(context, newPluginIntent(IntentKeys.FUNC_REPORT_ERROR)
                .putExtra(IntentKeys.KEY_VALUE_STRING, reportContent));
    }

    @Override
    public void destroy(Context context) {
        // The current field stays set here; only onDetach stops results from reaching this
        // instance.
        send(context, newPluginIntent(IntentKeys.FUNC_DESTROY));
    }

    @Override
    public void onAppCreate(Context context) {
        // AppContext is initialised first so later lookups through AppContext.getContext have a
        // context. Setting current makes getCurrent non-null from application creation on, even
        // before init.
        AppContext.init(context);
        current = this;
    }

    @Override
    public void onDetach(Context context) {
        // 宿主不再接收核心的回调
        current = null;
    }

    @Override
    public void login(Context context, MyLoginListener loginListener) {
        // A later login overwrites this listener, so only the most recent caller receives the
        // login result.
        this.loginListener = loginListener;
        send(context, newPluginIntent(IntentKeys.FUNC_LOGIN));
    }

    @Override
    public void collectData(Context context, int dataType, String serverId, String roleName,
                            String roleLevel, String ext) {
        // Fire-and-forget: the role data goes out as extras and no result is expected.
        send(context, newPluginIntent(IntentKeys.FUNC_COLLECT)
                .putExtra(IntentKeys.KEY_COLLECT_TYPE, dataType)
                .putExtra(IntentKeys.KEY_COLLECT_SERVER_ID, serverId)
                .putExtra(IntentKeys.KEY_COLLECT_ROLE_NAME, roleName)
                .putExtra(IntentKeys.KEY_COLLECT_ROLE_LEVEL, roleLevel)
                .putExtra(IntentKeys.KEY_COLLECT_EXTRA, ext));
    }

    @Override
    public void pay(Context context, String orderNo, String serverId, int price, String productDesc,
                    MyPayListener payListener) {
        // Stored before sending so the pay result finds its listener; the price is sent as an int
        // extra.
        this.payListener = payListener;
        // 与本地模式的 pay 参数相同：区服、订单信息、金额、描述
        send(context, newPluginIntent(IntentKeys.FUNC_PAY)
                .putExtra(IntentKeys.KEY_PAY_SERVER_ID, serverId)
                .putExtra(IntentKeys.KEY_PAY_ORDER, orderNo)
                .putExtra(IntentKeys.KEY_PAY_PRICE, price)
                .putExtra(IntentKeys.KEY_PAY_DESC, productDesc));
    }

    @Override
    public void getFloatWindowStatus(Context context, ResultCallback<FloatWindowStatus> resultCallback) {
        // The callback is kept until the core answers with FUNC_IS_FLOAT_CAN_SHOW; a second query
        // replaces it.
        this.floatStatusCallback = resultCallback;
        send(context, newPluginIntent(IntentKeys.FUNC_IS_FLOAT_CAN_SHOW));
    }

    @Override
    public void go2UserCenter(Context context) {
        send(context, newPluginIntent(IntentKeys.FUNC_GO_TO_USER_CENTER));
    }

    @Override
    public void switchAccount(Context context) {
        send(context, newPluginIntent(IntentKeys.FUNC_SWITCH_ACCOUNT));
    }

    @Override
    public void exit(Context context, MyExitListener exitListener) {
        this.exitListener = exitListener;
        send(context, newPluginIntent(IntentKeys.FUNC_EXIT));
    }

    @Override
    public void loadFloatResource(Context context, ResultCallback<FloatResItem> resultCallback) {
        // HostCallbackImpl calls this callback once per FUNC_INIT_FLOAT result, so it can fire
        // several times for one load.
        this.floatResCallback = resultCallback;
        send(context, newPluginIntent(IntentKeys.FUNC_INIT_FLOAT));
    }

    @Override
    public void onFloatClick(Context context) {
        send(context, newPluginIntent(IntentKeys.FUNC_ON_FLOAT_CLICK));
    }

    @Override
    public void onFloatItemClick(Context context, int itemId) {
        // The item id travels under KEY_VALUE_INT.
        send(context, newPluginIntent(IntentKeys.FUNC_ON_FLOAT_ITEM_CLICK)
                .putExtra(IntentKeys.KEY_VALUE_INT, itemId));
    }

    /**
     * 发给插件包中 MyPluginService 的 Intent
     */
    static Intent newPluginIntent(String function) {
        // The target is set by package and class name, so the Intent reaches exactly that service
        // without any intent filter.
        return new Intent()
                .setComponent(new ComponentName(Constants.PluginConstants.PLUGIN_PACKAGE,
                        Constants.PluginConstants.PLUGIN_SERVICE_CLASS))
                .putExtra(IntentKeys.KEY_FUNCTION, function);
    }

    /**
     * Only the function name is logged, not the extras. Any exception from startService propagates
     * to the SDK call that sent it.
     */
    private static void send(Context context, Intent intent) {
        LogUtil.debug(TAG, "send: " + intent.getStringExtra(IntentKeys.KEY_FUNCTION));
        context.startService(intent);
    }
}
