/*
 * Android service base class that logs each lifecycle callback under the tag a subclass returns
 * from getTag and otherwise keeps the framework behaviour. Subclasses add their own work by
 * overriding these methods and calling super.
 */
package com.rensavex.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.rensavex.common.util.LogUtil;

public abstract class BaseService extends Service {

    /**
     * Called from every lifecycle callback below, including onCreate, so a subclass must be able
     * to return it from the start.
     */
    protected abstract String getTag();

    protected Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.warn(getTag(), "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.warn(getTag(), "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // restarted call may pass a null intent.
        return START_STICKY;  // 重启 Service
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.warn(getTag(), "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.warn(getTag(), "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.warn(getTag(), "onDestroy");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.debug(getTag(), "onTrimMemory");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.warn(getTag(), "onLowMemory");
    }
}
