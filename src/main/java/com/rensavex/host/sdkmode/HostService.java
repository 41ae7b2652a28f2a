/*
 * Receives core results in the host while the core runs in the plugin package. onStartCommand
 * unpacks the fixed extras written by MyPluginService.onResult and hands them to a
 * HostCallbackImpl bound to the current PluginSdkMode, passing itself as the HostEventListener.
 * Answers the host gives through onPluginEvent are packed and started on the plugin as
 * FUNC_HANDLE_FUNCTION.
 */
package com.rensavex.host.sdkmode;

import android.content.Intent;
import android.os.IBinder;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.callback.HostEventListener;
import com.rensavex.core.data.Constants.IntentKeys;
import com.rensavex.core.service.BaseService;
import com.rensavex.host.session.HostCallbackImpl;

/**
 * 插件模式下宿主接收核心结果的服务：插件中的 MyPluginService 把每个 func_* 结果作为 Intent 发到这里，
 * 交给与本地模式相同的 HostCallbackImpl；宿主对核心的回答（onPluginEvent）作为 Intent 发回插件。
 */
public class HostService extends BaseService implements HostEventListener {

    private static final String TAG = LogUtil.prefixTag("HostService");

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        if (intent == null) {
            return result;
        }
        String action = intent.getStringExtra(IntentKeys.KEY_RESULT_FUNCTION);
        if (IntentKeys.FUNC_STOP_HOST_SERVICE.equals(action)) {
            // The stop request sent after the core is destroyed is handled here and never reaches
            // HostCallbackImpl.
            stopSelf();
            return result;
        }
        PluginSdkMode sdkMode = PluginSdkMode.getCurrent();
        // Without a current plugin mode there is nothing to hand the result to, so it is logged
        // and dropped.
        if (sdkMode == null) {
            LogUtil.error(TAG, "onStartCommand: no plugin mode, drop " + action);
            return result;
        }
        // 结果中的 Parcelable（FloatResItem、FloatWindowStatus）由宿主的类加载器还原
        intent.setExtrasClassLoader(getClassLoader());
        // The class loader set just above must be in place before these getParcelableExtra calls
        // unparcel the extras. Each result is handled by its own HostCallbackImpl instance.
        new HostCallbackImpl(this, sdkMode, this).onResult(action,
                intent.getBooleanExtra(IntentKeys.KEY_VALUE_BOOLEAN, false),
                intent.getIntExtra(IntentKeys.KEY_VALUE_INT, 0),
                intent.getIntExtra(IntentKeys.KEY_VALUE_INT2, 0),
                intent.getStringExtra(IntentKeys.KEY_VALUE_STRING),
                intent.getStringExtra(IntentKeys.KEY_VALUE_STRING2),
                intent.getStringExtra(IntentKeys.KEY_VALUE_STRING3),
                intent.getParcelableExtra(IntentKeys.KEY_VALUE_PARCELABLE),
                intent.getParcelableExtra(IntentKeys.KEY_VALUE_PARCELABLE2));
        return result;
    }

    /**
     * 宿主对核心的回答（如 func_check_plugin_version）发回插件的 MyPluginService
     */
    @Override
    public void onPluginEvent(String action, int funcId, boolean resultFlag, String param) {
        // The keys match what MyPluginService reads in its FUNC_HANDLE_FUNCTION branch.
        startService(PluginSdkMode.newPluginIntent(IntentKeys.FUNC_HANDLE_FUNCTION)
                .putExtra(IntentKeys.KEY_VALUE_STRING, action)
                .putExtra(IntentKeys.KEY_VALUE_INT, funcId)
                .putExtra(IntentKeys.KEY_VALUE_BOOLEAN, resultFlag)
                .putExtra(IntentKeys.KEY_VALUE_STRING2, param));
    }
}
