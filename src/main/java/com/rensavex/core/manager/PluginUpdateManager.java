/*
 * Checks the server for a newer plugin package, downloads it and records it with the host when the
 * file proves valid. checkPluginUpdateAsync starts a thread that reports the built-in SDK and
 * plugin version codes, or those from a local test file when one is readable. A reply with a
 * download URL goes to startPluginDownload, which checks size and version and asks SdkCore whether
 * to download. DownloadManager fetches the file into a folder chosen by screen orientation, and
 * onDownloadComplete keeps it only if it reads as an APK with the expected package name.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.download.DownloadInfo;
import com.rensavex.common.download.DownloadListener;
import com.rensavex.common.download.DownloadManager;
import com.rensavex.common.download.DownloadRequest;
import com.rensavex.common.http.HttpUtil;
import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.FileUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.PluginInfo;
import com.rensavex.core.bean.PluginUpdateData;
import com.rensavex.core.callback.SimpleCallback;
import com.rensavex.core.data.Constants;

import java.io.File;
import java.util.List;

/**
 * Description: 插件更新管理类
 */
public class PluginUpdateManager {
    private static final String TAG = LogUtil.prefixTag("PluginUpdateManager");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; the
     * other members are static and never use it.
     */
    private static volatile PluginUpdateManager instance;

    /**
     * 单例模式获取 PluginUpdateManager的实例
     *
     * @return PluginUpdateManager对象
     */
    public static PluginUpdateManager getInstance() {
        // The outer null check skips the lock once the instance exists; the inner one, under the
        // lock, stops two threads from both creating one.
        if (instance == null) {
            synchronized (PluginUpdateManager.class) {
                if (instance == null) {
                    instance = new PluginUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查插件更新(异步调用)
     *
     * @param context 上下文
     */
    public static void checkPluginUpdateAsync(final Context context) {
        // The check runs on a new, unjoined thread; errors end as log lines and nothing is
        // returned to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginUpdateManager.checkPluginUpdate(context);
            }
        }).start();
    }

    /**
     * 检查插件更新
     *
     * @param context 上下文
     */
    private static void checkPluginUpdate(final Context context) {
        // Defaults are the built-in SDK and sub-version codes; a readable test file replaces both,
        // and a value the file lacks keeps its default through PluginTestConfig's field
        // initializers.
        int sdkVersionCode = Constants.SdkVersion.SDK_VERSION_CODE;
        int pluginVersionCode = Constants.SdkVersion.SDK_SUB_VERSION_CODE;

        PluginTestConfig pluginTestConfig = readTestConfig(context);
        if (pluginTestConfig != null) {
            sdkVersionCode = pluginTestConfig.getSdkVersionCode();
            pluginVersionCode = pluginTestConfig.getPluginVersionCode();

            LogUtil.warnFormat(TAG, "checkPluginUpdate: 测试模式: %s", pluginTestConfig);
        }

        // The server decides whether an update exists; an empty download URL in its reply means
        // there is none.
        ApiClient.checkPluginUpdate(context, sdkVersionCode, pluginVersionCode,
                new ResultCallback<PluginUpdateData>() {
                    @Override
                    public void onSuccess(PluginUpdateData data) {
                        String downloadUrl = data.getDownloadUrl();
                        if (StringUtil.isEmpty(downloadUrl)) {
                            // 没有下载地址则不更新
                            return;
                        }

                        startPluginDownload(context, data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors are only logged; no retry is scheduled.
                        LogUtil.errorFormat(TAG, "onError: code=%d, msg=%s", code, msg);
                    }
                }
        );
    }

    /**
     * 开始下载插件
     *
     * @param context    上下文
     * @param updateData 请求的更新数据
     */
    private static void startPluginDownload(final Context context, PluginUpdateData updateData) {
        final int versionCode = updateData.getVersionCode();
        final String downloadUrl = updateData.getDownloadUrl();

        long contentLength = HttpUtil.getContentLength(downloadUrl);
        // The package is dropped when the URL is empty, the version is 0 or less, or the reported
        // size is under 1048576 bytes; for example a 900000-byte file stops here without a log
        // line.
        if (StringUtil.isEmpty(downloadUrl) || versionCode <= 0 || contentLength < 1024 * 1024) {
            // 地址不能为空
            // 插件的版本号应該是大于 0 的數值，否則都是為非法
            // 文件大小应该大于1M,否则为非法
            return;
        }

        // SdkCore judges the version code, and only a true answer starts the download.
        SdkCore.getInstance().isPluginVersionValid(versionCode, new SimpleCallback<Boolean>() {
            @Override
            public void onComplete(final Boolean needDownload) {
                if (needDownload) {
                    downloadPlugin(context, downloadUrl, versionCode);
                }
            }
        });
    }

    /**
     * 下载插件
     *
     * @param context     上下文
     * @param downloadUrl 下载地址
     * @param versionCode 插件的版本号
     */
    private static void downloadPlugin(final Context context, String downloadUrl, final int versionCode) {
        // The target directory depends on orientation at download time; see getPluginDownloadPath.
        DownloadRequest request = new DownloadRequest(downloadUrl, new File(getPluginDownloadPath(context)),
                new DownloadListener() {
                    // Progress, cancel and interrupt events are ignored, so a download that does
                    // not complete leaves nothing saved.
                    @Override
                    public void onDownloading(DownloadInfo downloadInfo) {

                    }

                    @Override
                    public void onCancel(DownloadInfo downloadInfo, String error) {

                    }

                    @Override
                    public void onComplete(DownloadInfo downloadInfo) {
                        // The file path is rebuilt from the directory and file name the download
                        // manager reports.
                        onDownloadComplete(context, versionCode, new File(downloadInfo.getDirectoryPath() +
                                File.separator + downloadInfo.getFileName()));
                    }

                    @Override
                    public void onInterrupt(DownloadInfo downloadInfo, String error) {

                    }
                });
        DownloadManager.getInstance().start(request);
    }

    /**
     * 下载完成后的处理
     *
     * @param context     上下文
     * @param versionCode 版本号
     * @param file        插件文件
     */
    private static void onDownloadComplete(Context context, int versionCode, File file) {
        LogUtil.debugFormat(TAG, "onDownloadComplete: apk: %s, size: %d", file.getAbsolutePath(),
                file.length());
        // An invalid file is deleted before anything is saved, so the host never receives its
        // path.
        if (!isValidPlugin(context, file)) {
            file.delete();
            LogUtil.error(TAG, "onDownloadComplete: 插件不合法,删除");
            return;
        }
        // Only a valid file reaches here: the version code and absolute path go into PluginInfo,
        // whose save string SdkCore passes to the host.
        PluginInfo pluginInfo = new PluginInfo(versionCode, file.getAbsolutePath());
        // 保存信息
        SdkCore.getInstance().savePluginUpdateInfoInHost(context, pluginInfo.toSaveStr());
    }

    /**
     * 判断该插件是否合法
     *
     * @param context 上下文
     * @param file    插件文件
     * @return 是否合法
     */
    private static boolean isValidPlugin(Context context, File file) {
        // A file is valid only if it exists, AppUtils can read APK information from it, and its
        // package name equals com.rensavex.plugin exactly.
        boolean isValid = false;
        if (file != null && file.exists()) {
            AppUtils.ApkInfo apkInfo = AppUtils.getApkInfo(context, file.getAbsolutePath());
            isValid = apkInfo != null && "com.rensavex.plugin".equals(apkInfo
                    .packageName);
        }
        return isValid;
    }

    /**
     * 获取插件下载路径
     *
     * @param context 上下文
     * @return 插件下载路径
     */
    private static String getPluginDownloadPath(Context context) {
        String path;
        // Portrait and landscape setups download into different directories.
        if (AppContext.isPortrait(context)) {
            path = Constants.StoragePaths.PLUGIN_PORTRAIT_DIR;
        } else {
            path = Constants.StoragePaths.PLUGIN_LANDSCAPE_DIR;
        }
        return path;
    }

    /**
     * 读取测试配置信息
     *
     * @param context 上下文
     * @return 插件的测试配置信息
     */
    private static PluginTestConfig readTestConfig(Context context) {
        // The test file sits at a fixed path; if it is absent, not a regular file or unreadable,
        // null is returned and the built-in codes are used.
        File file = new File(Constants.StoragePaths.PLUGIN_INFO_FILE);
        if (file.exists() && file.isFile() && file.canRead()) {
            List<String> list = FileUtil.readLines(file.getAbsolutePath(), "UTF-8");
            // An empty file also yields null rather than a default config.
            if (list == null || list.isEmpty()) {
                return null;
            }
            PluginTestConfig testConfig = new PluginTestConfig();
            try {
                for (String str : list) {
                    // Lines are matched by prefix and the value is the text after the first colon,
                    // so "plugin:205" sets the plugin code to 205; a later line with the same
                    // prefix overwrites an earlier one.
                    if (str.startsWith("sdk")) {
                        // sdk:200
                        String[] arr = str.trim().split(":");
                        testConfig.setSdkVersionCode(Integer.parseInt(arr[1]));
                    } else if (str.startsWith("plugin")) {
                        // plugin:200
                        String[] arr = str.trim().split(":");
                        testConfig.setPluginVersionCode(Integer.parseInt(arr[1]));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                // a line without ":" and a number keeps the versions read so far
            }
            // Any readable non-empty file returns a config, even one with no sdk or plugin line,
            // in which case both defaults stay and the test-mode warning is still logged.
            return testConfig;
        }
        return null;
    }

    /**
     * 测试配置信息
     */
    private final static class PluginTestConfig {
        /**
         * Defaults equal the built-in codes, so a file that sets only one value changes only that
         * one.
         */
        private int sdkVersionCode = Constants.SdkVersion.SDK_VERSION_CODE;
        private int pluginVersionCode = Constants.SdkVersion.SDK_SUB_VERSION_CODE;

        private void setPluginVersionCode(int pluginVersionCode) {
            this.pluginVersionCode = pluginVersionCode;
        }

        private void setSdkVersionCode(int sdkVersionCode) {
            this.sdkVersionCode = sdkVersionCode;
        }

        private int getPluginVersionCode() {
            return pluginVersionCode;
        }

        private int getSdkVersionCode() {
            return sdkVersionCode;
        }

        @Override
        public String toString() {
            // Used for the test-mode warning logged in checkPluginUpdate.
            return "PluginTestConfig{" +
                    "SDK_VERSION_CODE=" + sdkVersionCode +
                    ", PLUGIN_VERSION_CODE=" + pluginVersionCode +
                    '}';
        }
    }
}
