/*
 * Keeps one process-wide GlobalData in memory and mirrors it to PreferenceStore under
 * KEY_CORE_DATA. Each accessor first calls restoreCache, which loads the stored object when none
 * is held, or creates an empty GlobalData if nothing was stored. Changes made through the returned
 * objects stay in memory until saveCache writes the whole object back. clearCache wipes the stored
 * entries and drops the in-memory copy, so the next access reloads it. Whenever both locks are
 * held, this monitor is taken before cacheLock.
 */
package com.rensavex.core.data;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.app.PreferenceStore;

public class DataManager {

    private static final String TAG = LogUtil.prefixTag("DataManager");

    private static DataManager instance;
    private GlobalData globalData;

    /**
     * Zero-length array used only as a monitor; it guards loading or creating globalData and
     * writing or clearing the stored entries.
     */
    private static final byte[] cacheLock = new byte[0];

    private DataManager() {
    }

    //准备GlobalData
    private GlobalData ensureGlobalData(Context context) {
        restoreCache(context);
        return globalData;
    }

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public GlobalData getGlobalData(Context context) {
        synchronized (this) {
            return ensureGlobalData(context);
        }
    }

    public InitData getInitData(Context context) {
        synchronized (this) {
            return ensureGlobalData(context).getInitData();
        }
    }

    public UserData getUserData(Context context) {
        synchronized (this) {
            return ensureGlobalData(context).getUserData();
        }
    }

    /**
     * 清除用户信息
     */
    public void clearUserData(Context context) {
        synchronized (this) {
            ensureGlobalData(context).setUserData(null);
            saveCache(context);
        }
    }

    /**
     * 是否已经登录
     *
     * @return true:已经登录，false:未登录
     */
    public boolean isLoggedIn(Context context) {
        // Logged in needs both a nonzero user id and a non-empty token: id 5 with an empty token
        // returns false, and so does id 0 with any token.
        UserData userData = getUserData(context);
        return !(userData == null
                || userData.getUserId() == 0L
                || StringUtil.isEmpty(userData.getToken()));
    }

    //恢复缓存中的数据
    public void restoreCache(Context context) {
        // The unlocked check lets the common path skip the lock; the second check inside cacheLock
        // stops two threads that both saw null from each loading or creating an object.
        if (globalData != null) return;
        synchronized (cacheLock) {
            LogUtil.warn(TAG, "checkCache restore");
            if (globalData == null) {
                PreferenceStore cacheStore = PreferenceStore.getInstance(context);
                globalData = (GlobalData) cacheStore.getObject(Constants.PrefKeys.KEY_CORE_DATA);
                if (globalData == null) {
                    LogUtil.warn(TAG, "checkCache no data");
                    globalData = new GlobalData();
                }
            }
        }
    }

    public void saveCache(Context context) {
        synchronized (this) {
            synchronized (cacheLock) {
                PreferenceStore cacheStore = PreferenceStore.getInstance(context);
                cacheStore.putObject(Constants.PrefKeys.KEY_CORE_DATA, globalData);
            }
        }
    }

    //清空缓存中的数据，并清空globalData
    public void clearCache(Context context) {
        synchronized (this) {
            LogUtil.debug(TAG, "clear() called");
            synchronized (cacheLock) {
                PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_CORE_DATA, "");
                PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_HOST_DATA, "");
                PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_ORDER, "");
                globalData = null;
            }
        }
    }


    /**
     * 重置插件模式
     */
    public void resetPluginMode(Context context, boolean pluginMode) {
        synchronized (this) {
            clearCache(context);
            // After clearCache the stored entry is blank, so this rebuilds globalData through
            // restoreCache before setting the flag; no saveCache follows, so the new flag exists
            // only in memory until something saves.
            ensureGlobalData(context)
                    .setPluginMode(pluginMode);
        }
    }

}
