/*
 * A loading page that stays until LoadingManager says loading is hidden, with the back key
 * ignored. Three paths close it: the onLoadingHidden listener call, a broadcast with the
 * ExitLoadingActivity action, and onResume finding isHidden already true. The last covers a hide
 * that happened while this instance was not yet listening.
 */
package com.rensavex.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.LoadingManager;

/**
 * 加载界面
 */
public class LoadingActivity extends BaseActivity implements LoadingManager.LoadingListener {

    private static final String TAG = LogUtil.prefixTag("LoadingActivity");

    public static void start(Context context) {
        AppContext.startActivityByClass(context, LoadingActivity.class);
    }

    protected BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again beyond the filter, and a null intent is ignored.
            if (intent == null || !"ExitLoadingActivity".equals(intent.getAction())) {
                return;
            }
            LogUtil.warn(TAG, "onReceive: hideCwLoading");
            finishIfAlive();
        }
    };

    @Override
    public void onLoadingHidden() {
        LogUtil.debug(TAG, "hideCwLoading");
        finishIfAlive();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes("my_activity_loading"));
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this instance.
        registerReceiver(hideReceiver, LoadingManager.createExitFilter());
        LoadingManager.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hideReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a hide reported before setListener pointed LoadingManager at this instance.
        if (LoadingManager.getInstance().isHidden()) {
            finishIfAlive();
        }
    }
}
