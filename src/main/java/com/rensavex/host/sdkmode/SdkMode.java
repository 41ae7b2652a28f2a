/*
 * Defines the operations the host uses to reach the SDK core, whether the core runs in process or
 * in a plugin package. Calls that expect an answer take a listener or ResultCallback, and their
 * results arrive later rather than as return values; the remaining calls are one-way.
 * SdkModeFactory picks the implementation.
 */
package com.rensavex.host.sdkmode;

import android.content.Context;

import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;

/**
 * 宿主调用 SDK 核心的方式：0 本地模式（进程内直接调用 SdkCore），1 插件模式。
 */
public interface SdkMode {

    /**
     * Implementations may ignore some arguments; the plugin mode does not forward isStandardGame.
     */
    void init(Context context, String appId, String appKey, String channelId, String hostInfo,
              boolean isStandardGame, MyInitListener initListener);

    /**
     * 上报初始化记录
     */
    void reportInitRecord(Context context, String reportContent);

    void destroy(Context context);

    /**
     * In plugin mode this clears the instance that receives core results, so later results are
     * dropped.
     */
    void onDetach(Context context);

    /**
     * Expected to run when the application is created, before the other calls.
     */
    void onAppCreate(Context context);

    void login(Context context, MyLoginListener loginListener);

    void collectData(Context context, int dataType, String serverId, String roleName,
                     String roleLevel, String ext);

    void pay(Context context, String orderNo, String serverId, int price, String productDesc,
             MyPayListener payListener);

    /**
     * 查询浮窗能否显示，结果为 null 时不显示
     */
    void getFloatWindowStatus(Context context, ResultCallback<FloatWindowStatus> resultCallback);

    /**
     * 延时显示浮窗
     */
    void delayFloatWindow(Context context, int delayTime);

    void go2UserCenter(Context context);

    void switchAccount(Context context);

    void exit(Context context, MyExitListener exitListener);

    /**
     * 加载浮窗图标与菜单项，逐项回调
     */
    void loadFloatResource(Context context, ResultCallback<FloatResItem> resultCallback);

    /**
     * 点击浮窗图标、浮窗菜单项，交给核心处理
     */
    void onFloatClick(Context context);

    void onFloatItemClick(Context context, int itemId);
}
