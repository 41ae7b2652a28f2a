/*
 * Keeps plugin install state across launches in PreferenceStore: the update record written by the
 * core, a comma-separated list of rejected versions, a single "version:count" install-failure
 * entry and a load-failure counter. It also chooses orientation-specific directories for the
 * plugin file. It wraps DroidPlugin's PluginManager for installing and checking the plugin
 * package, turning its exceptions into -1 or false. canAddInvalidVersion reports when a version
 * has failed MAX_INSTALL_FAIL_COUNT times; once addInvalidVersion records that version,
 * isVersionValid rejects it.
 */
package com.rensavex.host.session;

import android.content.Context;

import com.morgoo.droidplugin.pm.PluginManager;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.PluginInfo;
import com.rensavex.core.data.Constants;

import java.io.File;

/**
 * 插件文件、插件更新记录与安装状态（DroidPlugin）。
 */
class PluginHelper {

    private static final String TAG = LogUtil.prefixTag("PluginHelper");

    /**
     * 安装失败这么多次后，该版本记为无效
     */
    private static final int MAX_INSTALL_FAIL_COUNT = 2;

    /**
     * 替换已安装的同名插件（DroidPlugin 的安装标志）
     */
    private static final int INSTALL_REPLACE_EXISTING = 0x00000002;

    private static final String PLUGIN_FILE_NAME = "plugin.apk";

    /**
     * 读取核心保存的插件更新记录（func_save_plugin_update_info），没有时返回 null
     */
    static PluginInfo getUpdateInfo(Context context) {
        // Reads the stored update record with an empty default.
        return PluginInfo.fromStr(PreferenceStore.getInstance(context)
                .getString(Constants.PrefKeys.KEY_UPDATE_PLUGIN_PATH, ""));
    }

    /**
     * 保存或清除（""）插件更新记录
     */
    static void setUpdateRecord(Context context, String record) {
        // An empty record clears the stored update entry.
        PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_UPDATE_PLUGIN_PATH, record);
    }

    /**
     * 版本号大于 0 且未被记为无效
     */
    static boolean isVersionValid(Context context, int versionCode) {
        // Zero and negative versions are rejected without reading the list.
        if (versionCode <= 0) {
            return false;
        }
        String invalidVersions = PreferenceStore.getInstance(context)
                .getString(Constants.PrefKeys.KEY_INVALID_VERSION, "");
        // Wrapping both sides in commas forces whole-entry matches. Example: the list "12,105"
        // becomes ",12,105,", and version 10 searches for ",10,", which is not found even though
        // "105" starts with "10". An empty list gives ",," and matches no version.
        return !("," + invalidVersions + ",").contains("," + versionCode + ",");
    }

    /**
     * 把插件版本记为无效
     */
    static void addInvalidVersion(Context context, int versionCode) {
        // Returns early for versions already listed and for versions of 0 or less, so the list
        // never gets duplicates or non-positive entries.
        if (!isVersionValid(context, versionCode)) {
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(context);
        String invalidVersions = store.getString(Constants.PrefKeys.KEY_INVALID_VERSION, "");
        // The first entry gets no leading comma. Example: "" becomes "105", and adding 120 then
        // gives "105,120".
        store.putEncodedString(Constants.PrefKeys.KEY_INVALID_VERSION,
                invalidVersions.length() == 0 ? String.valueOf(versionCode) : invalidVersions + "," + versionCode);
    }

    /**
     * 该版本安装失败的次数已达上限，可以记为无效
     */
    static boolean canAddInvalidVersion(Context context, int versionCode) {
        return getInstallFailCount(context, versionCode) >= MAX_INSTALL_FAIL_COUNT;
    }

    /**
     * 记录该版本安装失败一次（保存为 "版本号:次数"）
     */
    static void addFailedVersion(Context context, int versionCode) {
        // Only one version is tracked at a time. If "105:2" is stored and version 120 fails, the
        // entry is overwritten with "120:1" and 105's count is lost.
        int count = getInstallFailCount(context, versionCode) + 1;
        PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_PLUGIN_INSTALL_FAIL_COUNT,
                versionCode + ":" + count);
    }

    private static int getInstallFailCount(Context context, int versionCode) {
        String value = PreferenceStore.getInstance(context)
                .getString(Constants.PrefKeys.KEY_PLUGIN_INSTALL_FAIL_COUNT, "");
        String prefix = versionCode + ":";
        // The prefix includes the colon, so version 1 does not match an entry such as "12:3".
        if (!value.startsWith(prefix)) {
            return 0;
        }
        try {
            // A non-numeric count is treated as 0.
            return Integer.parseInt(value.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 清除安装失败记录
     */
    static void clearInstallState(Context context) {
        // Clears the failure count for every version, since only one entry exists.
        PreferenceStore.getInstance(context).putEncodedString(Constants.PrefKeys.KEY_PLUGIN_INSTALL_FAIL_COUNT, "");
    }

    /**
     * 当前插件加载失败的次数
     */
    static int getLoadCount(Context context) {
        // Stored as a separate int key, independent of the per-version install-failure entry.
        return PreferenceStore.getInstance(context).getInt(Constants.PrefKeys.KEY_PLUGIN_INIT_FAIL_COUNT, 0);
    }

    static void addLoadCount(Context context) {
        PreferenceStore.getInstance(context).putInt(Constants.PrefKeys.KEY_PLUGIN_INIT_FAIL_COUNT, getLoadCount(context) + 1);
    }

    static void clearLoadCount(Context context) {
        PreferenceStore.getInstance(context).putInt(Constants.PrefKeys.KEY_PLUGIN_INIT_FAIL_COUNT, 0);
    }

    /**
     * 插件存放目录（与核心下载插件的目录相同，竖屏与横屏分开）
     */
    static String getPluginDir() {
        // Depends on the orientation AppContext reports at call time, so AppContext must already
        // be initialised.
        return AppContext.isPortrait(AppContext.getContext())
                ? Constants.StoragePaths.PLUGIN_PORTRAIT_DIR
                : Constants.StoragePaths.PLUGIN_LANDSCAPE_DIR;
    }

    /**
     * 本地放入的新插件
     */
    static File getNewPluginFile() {
        String dir = AppContext.isPortrait(AppContext.getContext())
                ? Constants.StoragePaths.LOCAL_PLUGIN_PORTRAIT_DIR
                : Constants.StoragePaths.LOCAL_PLUGIN_LANDSCAPE_DIR;
        return new File(dir, PLUGIN_FILE_NAME);
    }

    /**
     * 新插件安装后移到插件目录下
     */
    static File getInstalledPluginFile() {
        // mkdirs creates the directory so a file can be moved in; its result is not checked, and
        // an existing directory is fine.
        File dir = new File(getPluginDir());
        dir.mkdirs();
        return new File(dir, PLUGIN_FILE_NAME);
    }

    /**
     * 安装插件到 DroidPlugin
     *
     * @return 1 成功
     */
    static int installPlugin(String apkPath) {
        try {
            // Returns PluginManager's own code, where 1 means success; any exception becomes -1.
            return PluginManager.getInstance().installPackage(apkPath, INSTALL_REPLACE_EXISTING);
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, "installPlugin: ", e);
            return -1;
        }
    }

    /**
     * 安装完成：本地新插件已用过，不再重复安装
     */
    static void finishInstall() {
        // The delete result is ignored; a missing file is simply skipped.
        File newPluginFile = getNewPluginFile();
        if (newPluginFile.exists()) {
            newPluginFile.delete();
        }
    }

    /**
     * 不再使用已安装的插件：删除插件目录下安装过的文件
     */
    static void resetPlugin() {
        // Only the file in the directory for the current orientation is deleted; the DroidPlugin
        // installation itself is not touched.
        File installedFile = new File(getPluginDir(), PLUGIN_FILE_NAME);
        if (installedFile.exists()) {
            installedFile.delete();
        }
    }

    /**
     * 插件测试模式：存在测试配置文件时强制使用插件
     */
    static boolean isLocalPluginTestMode() {
        // Only the file's existence is checked; its contents are not read here.
        return new File(Constants.StoragePaths.PLUGIN_INFO_FILE).exists();
    }

    /**
     * 插件包已安装到 DroidPlugin
     */
    static boolean isHostAppInstalled() {
        try {
            // A null package info or any exception from PluginManager counts as not installed.
            return PluginManager.getInstance().getPackageInfo(Constants.PluginConstants.PLUGIN_PACKAGE, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
