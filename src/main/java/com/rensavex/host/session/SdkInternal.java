/*
 * Chooses how the SDK runs, either from code bundled with the host or from a plugin package run
 * through DroidPlugin, and then forwards every public SDK call to that chosen mode. init stores
 * the host's settings and either forces local mode or connects to the plugin service; a background
 * check then compares three plugin versions (bundled, installed in DroidPlugin, downloaded
 * update). From that comparison it installs, keeps or drops a plugin and calls initSdkMode.
 * initSdkMode saves the final mode to preferences, so getSdkMode can rebuild the same mode later
 * when the field is empty. Callbacks from the chosen mode are posted to the UI thread before they
 * reach the caller's listeners.
 */
package com.rensavex.host.session;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.FileUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.PluginInfo;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.SdkVersionRecord;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.host.data.HostData;
import com.rensavex.host.data.InitRecord;
import com.rensavex.host.floatview.FloatWindowManager;
import com.rensavex.host.sdkmode.PluginSdkMode;
import com.rensavex.host.sdkmode.SdkMode;
import com.rensavex.host.sdkmode.SdkModeFactory;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;
import com.rensavex.open.MyUserInfo;
import com.morgoo.droidplugin.pm.PluginManager;

import java.io.File;
import java.util.List;

/**
 * Process-wide singleton that also acts as the ServiceConnection for the DroidPlugin service, so a
 * plugin check can start as soon as that service binds.
 */
public class SdkInternal implements ServiceConnection {

    private static final String TAG = LogUtil.prefixTag(SdkInternal.class.getSimpleName());

    /**********************************************************************************************/
    // 单例
    private SdkInternal() {
    }

    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see the reference before the constructor has finished.
     */
    private static volatile SdkInternal instance;

    /**********************************************************************************************/

    /**
     * 单例模式
     *
     * @return SdkInternal
     */
    public static SdkInternal getInstance() {
        if (instance == null) {
            synchronized (SdkInternal.class) {
                if (instance == null) {
                    instance = new SdkInternal();
                }
            }
        }
        return instance;
    }

    /**
     * Set by saveHostData during init; when this instance has not run init, getHostData reloads it
     * from preferences.
     */
    private HostData hostData;

    /**
     * 主应用数据
     *
     * @return HostData
     */
    public HostData getHostData() {
        // Lazy restore: the first call after a fresh instance reads the object saved under
        // KEY_HOST_DATA and keeps it, so later calls skip the preference read.
        if (this.hostData == null) {
            this.hostData = (HostData) PreferenceStore.getInstance(AppContext.getContext())
                    .getObject(Constants.PrefKeys.KEY_HOST_DATA);
        }
        return this.hostData;
    }

    /**
     * 初始化记录
     *
     * @return InitRecord
     */
    InitRecord getInitRecord() {
        return initRecord;
    }

    /**
     * Chosen once per init by initSdkMode; every forwarding method reads it through getSdkMode,
     * which can also rebuild it from the saved mode value.
     */
    private SdkMode sdkMode;

    /**
     * 初始化
     *
     * @param context
     * @param appId
     * @param appKey
     * @param channelId
     * @param gameType
     * @param initListener
     */
    public void init(Context context, String appId, String appKey, String channelId, int gameType, MyInitListener initListener) {
        // 主应用初始化
        AppContext.init(context);
        // Plugin mode is cleared first, so nothing still sees plugin mode from an earlier run
        // while the new check is deciding.
        DataManager.getInstance().resetPluginMode(context, false);

        // 保存主应用数据
        saveHostData(context, appId, appKey, channelId, gameType);

        // Stored in the field so the ServiceConnection callback and the delayed timer, which have
        // no parameter to carry it, can pass the same listener on to the check.
        this.initListener = initListener;

        // 重置初始化状态
        initializing = false;

        // 初始化初始化参数
        initRecord = new InitRecord();

        // The versions recorded by an earlier run are copied into the new InitRecord so the report
        // can show both the previous and the current versions.
        SdkVersionRecord record = (SdkVersionRecord) PreferenceStore.getInstance(context)
                .getObject(Constants.PrefKeys.KEY_SDK_VERSION_RECORD);
        if (record != null) {
            initRecord.setRecordSdkVersion(record.sdkVersion);
            initRecord.setRecordHostVersion(record.hostVersionCode);
            initRecord.setRecordPluginVersion(record.pluginVersionCode);
            initRecord.setRecordUpdateVersion(record.updateVersion);
        }

        // A stored value of exactly 1 under KEY_FORCE_SDK_MODE skips the plugin service entirely
        // and starts local mode (mode 0) right away; any other value, or a missing key (default
        // 0), goes through the plugin check.
        boolean isForceLocalMode = (PreferenceStore.getInstance(context).getInt(Constants.PrefKeys.KEY_FORCE_SDK_MODE, 0) == 1);
        if (isForceLocalMode) {
            initRecord.setUpdateState(0);
            initRecord.setResultCode(101);
            initSdkMode(context, 0, initListener);
        } else {
            // Already connected: start the check now; otherwise this object is registered as a
            // ServiceConnection, so onServiceConnected starts the check when the bind completes.
            if (PluginManager.getInstance().isConnected()) {
                checkPluginAsync(context, initListener);
            } else {
                // The connection is removed again in initSdkMode and in release, so a later
                // reconnect does not start a second check.
                PluginManager.getInstance().addServiceConnection(this);
                PluginManager.getInstance().connectToService();

                // 连接2s后进入检查流程
                final CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    // Fallback after 2000 ms: if the service has still not connected, the check
                    // runs anyway and takes its not-connected path, which ends in local mode.
                    // onFinish runs on the thread that called init, through that thread's Looper.
                    @Override
                    public void onFinish() {
                        // 已连接时 onServiceConnected 已进入检查流程
                        if (!PluginManager.getInstance().isConnected()) {
                            // If the service connected in the meantime, onServiceConnected has
                            // already started the check, and the initializing guard in
                            // checkPluginAsync stops a duplicate.
                            checkPluginAsync(context, initListener);
                        }
                    }
                };
                countDownTimer.start();
            }
        }
    }

    /**
     * Rebuilt on every init and filled in step by step by the check. Each setResultCode overwrites
     * or adds to the code, and the last call on a path decides the reported outcome.
     */
    private InitRecord initRecord;
    /**
     * true from the moment a check is scheduled until initSdkMode finishes choosing a mode; init
     * resets it to false so a new init can run its own check.
     */
    private volatile boolean initializing;

    /**
     * 保存主应用数据
     *
     * @param context
     * @param appId
     * @param appKey
     * @param channelId
     * @param gameType
     */
    private void saveHostData(Context context, String appId, String appKey, String channelId, int gameType) {
        // A new HostData replaces any restored one, so values from an earlier init never leak into
        // this run.
        this.hostData = new HostData();
        this.hostData.setAppId(appId);
        this.hostData.setAppKey(appKey);
        String pkId = AppContext.readPkIdFromAssets(context);
        // A non-empty pkId read from the app's assets takes priority over the channelId argument;
        // for example, assets giving "A" and the argument "B" store "A".
        this.hostData.setChannelId(StringUtil.isEmpty(pkId) ? channelId : pkId);
        this.hostData.setHostInfo(AppContext.getHostInfo(context));
        // Only gameType 0 counts as a standard game; any other value, including negative ones,
        // stores false.
        this.hostData.setStandardGame(gameType == 0);
        this.hostData.setOrientation(AppContext.getScreenOrientation(context));
        // Saved so getHostData can rebuild the same object when the field is null.
        PreferenceStore.getInstance(context).putObject(Constants.PrefKeys.KEY_HOST_DATA, this.hostData);
    }

    /**
     * Set when checkPluginState starts and read by initSdkMode to work out the cost time. A forced
     * local init never sets it, so the cost there uses the last value left in the field.
     */
    private long startTime;
    private MyInitListener initListener;

    /**
     * 检查插件版本
     *
     * @param context
     * @param initListener
     */
    private void checkPluginAsync(final Context context, final MyInitListener initListener) {
        // Guard against two checks racing: the service callback and the 2 s timer can both arrive,
        // and only the first one to run gets past this.
        if (initializing) {
            return;
        }
        // 在调用线程上置位, 新线程运行前到来的连接回调不会再开始一次检查
        initializing = true;
        // The check does package-manager work and file I/O and can install an APK, so it runs on a
        // new thread instead of the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkPluginState(context, initListener);
            }
        }).start();

    }

    /**
     * 检查插件版本
     *
     * @param context
     * @param initListener
     */
    private synchronized void checkPluginState(Context context, MyInitListener initListener) {

        // Set again because this method can also be reached without going through
        // checkPluginAsync; the method is synchronized on this, the same lock used by release and
        // loadFloatResource, so those wait while a check is running.
        initializing = true;

        startTime = System.currentTimeMillis();

        // Update info from PluginHelper. When it is null there is no downloaded update: its
        // version becomes 0 and its path is empty.
        PluginInfo pluginInfo = PluginHelper.getUpdateInfo(context);
        LogUtil.debugFormat(TAG, "checkPluginStateInternal: updateInfo: %s", pluginInfo);

        boolean isPluginUpdateValid = (pluginInfo != null);
        if (!isPluginUpdateValid) {
            initRecord.setResultCode(100);
        }

        int sdkUpdateVersionCode = isPluginUpdateValid ? pluginInfo.versionCode : 0;
        String filePath = isPluginUpdateValid ? pluginInfo.apkPath : "";
        initRecord.setPath(filePath);

        // If the service dropped or never connected, plugin versions cannot be queried, so the
        // check goes straight to local mode.
        if (!PluginManager.getInstance().isConnected()) {
            initRecord.setUpdateState(0);
            initRecord.setResultCode(112);
            initSdkMode(context, 0, initListener);
        } else {

            // Version of the SDK code bundled with the host; this is the "local" candidate, tagged
            // 0 in the selection below.
            int curVer = Constants.SdkVersion.SDK_SUB_VERSION_CODE;
            LogUtil.debugFormat(TAG, "cur ver: %d", curVer);

            // 获得当前主应用所用的SDK版本
            int hostVer;
            try {
                // Version of the plugin package already installed inside DroidPlugin. Any
                // exception, for example when it is not installed, counts as 0, meaning there is
                // no old plugin.
                hostVer = PluginManager.getInstance().getPackageInfo(Constants.PluginConstants.PLUGIN_PACKAGE, 0).versionCode;
            } catch (Exception e) {
                hostVer = 0;
            }

            // 检查主应用中插件的版本是否有效
            boolean isHostVerValid = PluginHelper.isVersionValid(context, hostVer);
            // A missing version and a version that PluginHelper marks invalid both leave hostVer
            // at 0, so that plugin can only win if every other candidate is also 0.
            if (hostVer <= 0) {
                initRecord.setResultCode(123);
                hostVer = 0;
            } else if (!isHostVerValid) {
                initRecord.setResultCode(124);
                hostVer = 0;
            }
            LogUtil.debugFormat(TAG, "old ver: %d", hostVer);
            initRecord.setPluginVersion(hostVer);

            int updateVer = 0;
            File apkFile = null;
            // A pending new plugin file takes priority over the path from the update info; its
            // version is read from the APK itself and stays 0 if the APK cannot be parsed.
            File newApkFile = PluginHelper.getNewPluginFile();
            if (newApkFile.exists()) {
                apkFile = newApkFile;
                AppUtils.ApkInfo apkInfo = AppUtils.getApkInfo(context, apkFile.getAbsolutePath());
                if (apkInfo == null) {
                    initRecord.setResultCode(107);
                } else {
                    updateVer = apkInfo.versionCode;
                }
                initRecord.setFileSize(apkFile.length());
            } else {
                // No pending file: the version comes from the update info, not from the APK at
                // that path, and a version that fails isVersionValid is dropped to 0.
                String convertedPath = StringUtil.toFilePath(filePath);
                apkFile = new File(convertedPath);
                if (!apkFile.exists()) {
                    updateVer = 0;
                    initRecord.setResultCode(106);
                    initRecord.setFileSize(0);
                } else {
                    AppUtils.ApkInfo apkInfo = AppUtils.getApkInfo(context, apkFile.getAbsolutePath());
                    if (apkInfo == null) {
                        initRecord.setResultCode(107);
                    }
                    updateVer = sdkUpdateVersionCode;
                    if (!PluginHelper.isVersionValid(context, updateVer)) {
                        initRecord.setResultCode(111);
                        updateVer = 0;
                    }
                    initRecord.setFileSize(apkFile.length());
                }
            }

            LogUtil.debugFormat(TAG, "new ver: %d", updateVer);
            initRecord.setUpdateVersion(updateVer);

            // 选择哪一个版本的插件
            SparseIntArray verArray = new SparseIntArray();
            // Keys are versions and values are the source (2 new, 1 old, 0 local). The keys are
            // kept in sorted order, and on equal versions the later put wins, so ties go to local
            // over old over new. Example: update 0, host 0, bundled 4 gives {0:1, 4:0}.
            verArray.put(updateVer, 2);
            verArray.put(hostVer, 1);
            verArray.put(curVer, 0);

            for (int i = 0; i < verArray.size(); i++) {
                LogUtil.debugFormat(TAG, "Found Versions: ( %d , %d )", verArray.keyAt(i), verArray.valueAt(i));
            }
            int chooseWhat = 0; // 0: local, 1: old, 2: new

            // Three distinct versions: the source of the highest one wins. Example: update 5, host
            // 3, bundled 4 gives keys 3,4,5; the value at the last index is 2, so the new plugin
            // is chosen. With update 0, host 3, bundled 5 the highest key is 5 with value 0, so
            // local is chosen.
            if (verArray.size() == 3) {
                // 插件有更新版本
                chooseWhat = verArray.valueAt(verArray.size() - 1);
            } else if (verArray.size() == 2) {
                // 插件没有更新版本, 但可能具有历史版本
                int maxVer = verArray.keyAt(verArray.size() - 1);
                LogUtil.debugFormat(TAG, "maxVer = %d", maxVer);
                // The bundled version is the highest. Normally local is kept; only in local plugin
                // test mode does a tied update (2) or host (1) version win over it.
                if (maxVer == curVer) {
                    if (maxVer == updateVer && PluginHelper.isLocalPluginTestMode()) {
                        chooseWhat = 2;
                        initRecord.setResultCode(115);
                        LogUtil.error(TAG, "LocalPluginTestMode: new plugin(host = new)");
                    } else if (maxVer == hostVer && PluginHelper.isLocalPluginTestMode()) {
                        chooseWhat = 1;
                        initRecord.setResultCode(114);
                        LogUtil.error(TAG, "LocalPluginTestMode: old plugin(host = old)");
                    }
                } else {
                    // The highest version is not the bundled one. Example: update 6, host 6,
                    // bundled 4 gives {4:0, 6:1}; the host put overwrote the update, so maxVer
                    // equals hostVer and the old plugin is used.
                    if (maxVer == hostVer) {
                        chooseWhat = 1;
                    } else {
                        chooseWhat = 2;
                    }
                }
            } else if (PluginHelper.isLocalPluginTestMode()) {
                // 本地也没有历史版本插件
                chooseWhat = 2;
                LogUtil.debug(TAG, "LocalPluginTestMode: new plugin( host = new = old)");
            }
            LogUtil.debugFormat(TAG, "chooseWhat = %d", chooseWhat);

            // Local mode: the plugin is reset and the update record cleared, so the next start
            // does not retry the same update.
            if (chooseWhat == 0) {
                // 本地
                initRecord.setUpdateState(0);
                initRecord.setResultCode(108);
                PluginHelper.resetPlugin();
                PluginHelper.setUpdateRecord(context, "");
                initSdkMode(context, 0, initListener);
            } else if (chooseWhat == 1) {
                // 旧版插件
                initRecord.setResultCode(109);
                // The load count is raised each time plugin mode starts and cleared when a plugin
                // init succeeds. A count of 2 or more therefore means earlier plugin starts never
                // reached success, so this host version is marked invalid and local mode is used.
                if (PluginHelper.getLoadCount(context) >= 2 && hostVer != 0) {
                    PluginHelper.clearLoadCount(context);
                    PluginHelper.resetPlugin();
                    PluginHelper.addInvalidVersion(context, hostVer);
                    LogUtil.errorFormat(TAG, "addInvalidPluginVersion = %d", hostVer);
                    initRecord.setUpdateState(0);
                    initRecord.setResultCode(116);
                    initSdkMode(context, 0, initListener);
                } else {
                    initRecord.setUpdateState(2);
                    initSdkMode(context, 1, initListener);
                }
            } else {
                // 新版插件
                initRecord.setResultCode(113);
                // A return value of 1 is the only one treated as a successful install; on success
                // the update record, load count and install state are all cleared.
                int code = PluginHelper.installPlugin(apkFile.getAbsolutePath());
                if (code == 1) {
                    PluginHelper.setUpdateRecord(context, "");
                    PluginHelper.clearLoadCount(context);
                    PluginHelper.clearInstallState(context);
                    // Only a file taken from the pending location is moved, to
                    // getInstalledPluginFile(), so newApkFile no longer exists when the next check
                    // runs.
                    if (apkFile == newApkFile) {
                        if (newApkFile.exists()) {
                            apkFile.renameTo(PluginHelper.getInstalledPluginFile());
                        }
                    }
                    PluginHelper.finishInstall();
                    initRecord.setResultCode(104);
                    initRecord.setUpdateState(1);
                    initSdkMode(context, 1, initListener);
                } else {
                    initRecord.setResultCode(105);
                    // Whether the version can still be blacklisted decides the failure path. If
                    // yes, it is marked invalid and older files in the plugin directory are tried.
                    // If not, it is recorded as failed and local mode is used.
                    boolean addInvalidVersion2Success = PluginHelper.canAddInvalidVersion(context, updateVer);
                    if (addInvalidVersion2Success) {
                        LogUtil.errorFormat(TAG, "addInvalidVersion2 = %d", updateVer);
                        PluginHelper.addInvalidVersion(context, updateVer);
                        PluginHelper.setUpdateRecord(context, "");
                        PluginHelper.clearInstallState(context);
                        initRecord.setResultCode(117);
                        fallbackToFile(context, apkFile, initListener);
                    } else {
                        PluginHelper.addFailedVersion(context, updateVer);
                        initRecord.setResultCode(110);
                        initRecord.setUpdateState(0);
                        initSdkMode(context, 0, initListener);
                    }
                }
            }
        }

    }

    /**
     * 初始化模式
     *
     * @param context      Application
     * @param resultMode   0:local  1:dp
     * @param initListener MyInitListener
     */
    private void initSdkMode(Context context, int resultMode, final MyInitListener initListener) {
        // Plugin mode (1) is only kept when the plugin service is connected and the host app is
        // installed for DroidPlugin; otherwise it drops to local. If both checks fail, code 118 is
        // written last.
        int finalMode = resultMode;
        if (resultMode == 1) {
            boolean isPluginConnected = PluginManager.getInstance().isConnected();
            boolean isHostAppInstalled = PluginHelper.isHostAppInstalled();
            if (isPluginConnected && isHostAppInstalled) {
                hostData.setPluginMode(true);
                PluginHelper.addLoadCount(context);
            } else {
                finalMode = 0;
                if (!isPluginConnected) {
                    initRecord.setResultCode(112);
                }
                if (!isHostAppInstalled) {
                    initRecord.setResultCode(118);
                }
                initRecord.setUpdateState(0);
                hostData.setPluginMode(false);
            }
        } else {
            finalMode = 0;
            initRecord.setUpdateState(0);
            hostData.setPluginMode(false);
        }
        // Cost time is the time from the start of the check to this point; the mode's own init,
        // which starts below, is not counted.
        initRecord.setCostTime(System.currentTimeMillis() - startTime);
        LogUtil.debugFormat(TAG, "initRecord: %s", initRecord.getReportContent());

        // The final mode is saved so getSdkMode can rebuild the same mode later, when sdkMode is
        // null.
        PreferenceStore.getInstance(context).putInt(Constants.NetworkConfig.KEY_INIT_SDK_MODE, finalMode);

        LogUtil.error(TAG, "initSdkMode: finalMode = " + finalMode);
        this.sdkMode = SdkModeFactory.create(finalMode);

        // Once a mode is chosen, further service connections must not start another check.
        PluginManager.getInstance().removeServiceConnection(this);

        // Cleared before the mode's own init starts, so a new init can run a check even while this
        // mode is still initialising.
        initializing = false;

        final Context finalContext = context;
        // The mode receives the values saved in hostData; its result is passed on to the caller on
        // the UI thread, through the listener stored by init.
        sdkMode.init(finalContext, hostData.getAppId(), hostData.getAppKey(), hostData.getChannelId(), hostData.getHostInfo(), hostData.isStandardGame(), new MyInitListener() {
            @Override
            public void onFail(final String result) {
                if (initListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkInternal.this.initListener.onFail(result);
                        }
                    });
                }

            }

            @Override
            public void onSuccess() {
                // Reporting runs before the caller is told about success, and only on success.
                reportInit(finalContext);
                // A successful plugin init clears the load count, so the invalid-version limit at
                // 2 only counts starts that failed one after another.
                if (sdkMode instanceof PluginSdkMode) {
                    PluginHelper.clearLoadCount(finalContext);
                }
                if (initListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkInternal.this.initListener.onSuccess();
                        }
                    });
                }

            }
        });

    }

    /**
     * 上报初始化操作
     *
     * @param context
     */
    private void reportInit(Context context) {
        // Reports only when a result code exists, it does not contain code 100 (no update info
        // found), and the update state is not 1 (fresh install done).
        if (initRecord != null) {
            String initResult = initRecord.getResultCode();
            if (!StringUtil.isEmpty(initResult)) {
                boolean isReportFindNewSDK = false;
                if (initResult.contains(String.valueOf(100))) {
                    isReportFindNewSDK = false;
                } else if (initRecord.getUpdateState() == 1) {
                    isReportFindNewSDK = false;
                } else {
                    isReportFindNewSDK = true;
                }
                if (isReportFindNewSDK) {
                    getSdkMode(context).reportInitRecord(context, initRecord.getReportContent());
                }
            }
        }

    }

    /**
     * Holds the same lock as checkPluginState, so release waits for a running check to finish.
     * sdkMode stays set, so later calls still reach the same mode.
     */
    public void release(Context context) {
        synchronized (this) {
            FloatWindowManager.getInstance().destroy();
            if (sdkMode != null) {
                sdkMode.destroy(context);
            }
            try {
                PluginManager.getInstance().removeServiceConnection(this);
                LogUtil.debug(TAG, "release: remove dp connection");
            } catch (Exception e) {
                LogUtil.errorWithThrowable(TAG, "release: exception", e);
            }
        }
    }

    /**
     * release runs first; getSdkMode then returns the same mode, because release does not clear
     * the field.
     */
    void onDetach(Context context) {
        release(context);
        getSdkMode(context).onDetach(context);
    }

    public void onPause(Activity activity) {
        hideFloatWindow(activity);
    }

    public void onResume(Activity activity) {
        // Until init has chosen a mode, nothing is shown. Without this guard getSdkMode would
        // rebuild a mode from the saved preference.
        if (sdkMode == null) {
            return;
        }
        showFloatWindow(activity);
    }

    public void onAppCreate(Context context) {
        // DroidPlugin 在宿主 Application.onCreate 中初始化
        PluginManager.getInstance().init(context);
        // PluginManager is initialised before the mode is asked for, so a plugin-backed mode finds
        // DroidPlugin ready.
        getSdkMode(context).onAppCreate(context);
    }

    /**
     * 登录
     *
     * @param context
     * @param loginListener
     */
    public void login(Context context, final MyLoginListener loginListener) {
        // Each result from the mode is posted to the UI thread; on logout the float window is
        // destroyed first, before the caller is told.
        getSdkMode(context).login(context, new MyLoginListener() {
            @Override
            public void onCancel() {
                if (loginListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginListener.onCancel();
                        }
                    });
                }

            }

            @Override
            public void onFail(final String result) {
                if (loginListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginListener.onFail(result);
                        }
                    });
                }
            }

            @Override
            public void onLogout() {
                FloatWindowManager.getInstance().destroy();
                if (loginListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginListener.onLogout();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final MyUserInfo userInfo) {
                if (loginListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginListener.onSuccess(userInfo);
                        }
                    });
                }

            }
        });
    }

    /**
     * @param context
     * @param dataType
     * @param serverId
     * @param roleName
     * @param roleLevel
     * @param ext         扩展字段
     **/
    public void collectData(Context context, int dataType, String serverId, String roleName, String roleLevel, String ext) {
        getSdkMode(context).collectData(context, dataType, serverId, roleName, roleLevel, ext);
    }

    /**
     * 充值
     */
    public void pay(Context context, int price, String orderNo, String serverId, String productDesc, final MyPayListener payListener) {
        // The argument order changes here: price moves after orderNo and serverId to match the
        // mode's pay signature.
        getSdkMode(context).pay(context, orderNo, serverId, price, productDesc, new MyPayListener() {
            @Override
            public void onCancel() {
                if (payListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payListener.onCancel();
                        }
                    });
                }

            }

            @Override
            public void onFail() {
                if (payListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payListener.onFail();
                        }
                    });
                }

            }

            @Override
            public void onSuccess() {
                if (payListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payListener.onSuccess();
                        }
                    });
                }

            }

        });
    }

    /**
     * 显示浮动窗口
     *
     * @param activity
     */
    private void showFloatWindow(final Activity activity) {
        // Shows the float window only when the mode returns a non-null status; a null status
        // leaves it hidden.
        getSdkMode(activity.getApplicationContext()).getFloatWindowStatus(activity.getApplicationContext(), new ResultCallback<FloatWindowStatus>() {
            @Override
            public void onResult(FloatWindowStatus result) {
                showStatus(result);
            }

            public void showStatus(FloatWindowStatus model) {
                if (model != null) {
                    FloatWindowManager.getInstance().show(activity, model);
                }
            }
        });
    }

    /**
     * 隐藏浮动窗口
     *
     * @param context
     */
    private void hideFloatWindow(Context context) {
        FloatWindowManager.getInstance().hide();
    }

    /**
     * 更新浮动窗口
     *
     * @param model
     */
    void updateFloatWindow(FloatWindowStatus model) {
        // Passes the new status straight to FloatWindowManager; the mode is not asked.
        FloatWindowManager.getInstance().update(model);
    }

    /**
     * 延时显示浮动窗口
     *
     * @param context
     * @param delayTime 延时时间
     */
    public void delayFloatWindow(Context context, int delayTime) {
        getSdkMode(context).delayFloatWindow(context, delayTime);
    }

    /**
     * 进入个人中心
     *
     * @param context
     */
    public void go2UserCenter(Context context) {
        getSdkMode(context).go2UserCenter(context);
    }

    /**
     * 切换账号
     *
     * @param context
     */
    public void switchAccount(Context context) {
        getSdkMode(context).switchAccount(context);
    }

    /**
     * 退出游戏
     *
     * @param context
     * @param exitListener 退出监听器
     */
    public void exit(Context context, final MyExitListener exitListener) {
        // Before any mode exists, exitByCp is called right away on the caller's thread, not posted
        // to the UI thread.
        if (sdkMode == null) {
            if (exitListener != null) {
                exitListener.exitByCp();
            }
            return;
        }
        getSdkMode(context).exit(context, new MyExitListener() {
            @Override
            public void exitByCp() {
                if (exitListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitListener.exitByCp();
                        }
                    });
                }

            }

            @Override
            public void exitBySDK() {
                if (exitListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitListener.exitBySDK();
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化浮动窗口信息
     *
     * @param context
     * @param resultCallback
     */
    public void loadFloatResource(Context context, ResultCallback<FloatResItem> resultCallback) {
        // Locked like release and checkPluginState, so loading resources does not overlap with
        // choosing or destroying the mode.
        synchronized (this) {
            getSdkMode(context).loadFloatResource(context, resultCallback);
        }
    }

    /**
     * 点击浮窗图标
     *
     * @param context
     */
    public void onFloatClick(Context context) {
        getSdkMode(context).onFloatClick(context);
    }

    /**
     * 点击浮窗菜单项
     *
     * @param context
     * @param itemId  菜单项 id
     */
    public void onFloatItemClick(Context context, int itemId) {
        getSdkMode(context).onFloatItemClick(context, itemId);
    }

    /**
     * 服务绑定回调
     *
     * @param name
     * @param service
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.debugFormat(TAG, "onServiceConnected: %s", name);
        // Starts the check with the listener stored by init; if the timer already started a check,
        // the initializing guard makes this a no-op.
        checkPluginAsync(AppContext.getContext(), initListener);
    }

    /**
     * 服务解绑回调
     *
     * @param name
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.infoFormat(TAG, "onServiceDisconnected: %s", name);
    }

    /**
     * Rebuilds the mode from the value saved by the last initSdkMode and keeps it, so every later
     * call goes to the same instance.
     */
    private SdkMode getSdkMode(Context context) {
        if (sdkMode == null) {
            int mode = PreferenceStore.getInstance(context).getInt(Constants.NetworkConfig.KEY_INIT_SDK_MODE);
            LogUtil.errorFormat(TAG, "mMode=null, restore: %d", mode);
            sdkMode = SdkModeFactory.create(mode);
        }
        return sdkMode;
    }
    
    /**
     * Used after the newest plugin failed to install: that file is deleted, and the last file in
     * the list from FileUtil.listFiles for the plugin directory is tried next.
     */
    private void fallbackToFile(Context context, File latestFileDP, final MyInitListener initListener) {
        latestFileDP.delete();
        initRecord.setResultCode(119);

        // An empty directory ends the fallback in local mode.
        List<File> listFiles = FileUtil.listFiles(PluginHelper.getPluginDir());
        if (listFiles.isEmpty()) {
            initRecord.setResultCode(120);
            initSdkMode(context, 0, initListener);
            return;
        }

        File latestFile = listFiles.get(listFiles.size() - 1);
        
        int code = PluginHelper.installPlugin(latestFile.getAbsolutePath());
        // If this install fails too, the method calls itself with this file, so it is deleted and
        // the directory is listed again; a success starts plugin mode with update state 2.
        if (code != 1) {
            initRecord.setResultCode(122);
            fallbackToFile(context, latestFile, initListener);
        } else {
            initRecord.setResultCode(121);
            initRecord.setUpdateState(2);
            initSdkMode(context, 1, initListener);
        }

    }
}
