package com.rensavex.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App相关工具类
 */
public class AppUtils {
    private AppUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("u can't fuck me...");

    }

    /**
     * Any exception while loading the label or icon makes this return null instead of throwing, so
     * callers must handle null.
     */
    private static AppInfo buildAppInfo(PackageManager pm, PackageInfo packageInfo) {
        try {
            ApplicationInfo ai = packageInfo.applicationInfo;
            return new AppInfo(
                    ai.loadLabel(pm).toString(),
                    ai.loadIcon(pm),
                    packageInfo.packageName,
                    packageInfo.versionName,
                    packageInfo.versionCode,
                    (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE,
                    (ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up this app's own package through the application context's package manager.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * Install the specified apk.
     *
     * @param file The apk file.
     */
    public static void installApk(Context context, File file) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
        // the application.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type routes the file to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Install the specified apk.
     *
     * @param path The path of apk file.
     */
    public static void installApkFromPath(Context context, String path) {
        installApk(context, new File(path));
    }

    /**
     * Read label, version and icon of an apk archive; null if it cannot be parsed.
     */
    public static ApkInfo getApkInfo(Context context, String sourceDir) {
        // This never throws: an unreadable archive or any exception gives null.
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return null;
            }

            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // An archive that is not installed carries no source path in its ApplicationInfo.
            // Setting both fields lets the label and icon load from the file itself.
            applicationInfo.sourceDir = sourceDir;
            applicationInfo.publicSourceDir = sourceDir;
            return new ApkInfo(
                    sourceDir,
                    applicationInfo.packageName,
                    pm.getApplicationLabel(applicationInfo).toString(),
                    packageInfo.versionCode,
                    packageInfo.versionName,
                    applicationInfo.loadIcon(pm)
            );

        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no running process entry has this process's pid.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = am.getRunningAppProcesses();
        String processName = null;

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessList) {
            // myPid is the calling process, so each process of a multi-process app gets its own
            // name.
            if(processInfo.pid == Process.myPid()) {
                processName = processInfo.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Get current App info.
     *
     * @return instance of this app's appInfo, or null if it cannot be read
     */
    public static AppInfo getCurrentAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 fetch only basic package data. A missing package is logged and gives null.
            packageInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return buildAppInfo(pm, packageInfo);
        } else {
            return null;
        }
    }

    public static AppInfo getArchiveAppInfo(Context context, String archiveFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Parse failures are logged and give null, just as a path that is not an archive does.
            packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return buildAppInfo(pm, packageInfo);
        } else {
            return null;
        }
    }

    /**
     * Return the launch intent given package's name.
     * <p/>
     * The package must have a launcher activity.
     *
     * @param packageName The name of package.
     * @return the launch intent
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Return all apps.
     *
     * @return the apps
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        // Flags 0 keep the query to basic package data.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo pi : installedPackages) {
            if (pi != null) {
                // buildAppInfo may return null, and that null is added as is, so the list can hold
                // null entries.
                AppInfo ai = buildAppInfo(pm, pi);
                list.add(ai);
            }
        }
        return list;
    }

    /**
     * Return whether the top activity belongs to another app.
     *
     * @return <tt>true</tt>; <tt>false</tt>
     */
    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for. An empty list counts as this app being on top.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo task = runningTaskInfos.get(0);
            if (!task.topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return whether the app was installed.
     *
     * @param packageName The name of the package.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // The check rests on the launch intent, so an installed package without a launcher
        // activity also gives false.
        return getLaunchIntent(context, packageName) != null;
    }

    public static void exitToHome(Context context) {
        // The home screen is started before the kill, because nothing after killCurrentProcess is
        // relied on to run.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
        killCurrentProcess();
        System.exit(0);
    }

    /**
     * Launch the app.
     *
     * @param packageName The name of target package.
     * @return whether a launch intent was found and started
     */
    public static boolean launchApp(Context context, String packageName) {
        // Returns false instead of throwing when the package has no launch intent.
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uninstall the app.
     *
     * @param packageName The name of package.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE identifies its target through a "package:" URI.
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Go to app's settings.
     *
     * @param packageName The name of package.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        // No FLAG_ACTIVITY_NEW_TASK is added here, so the context should be an Activity.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * Share text with other apps.
     *
     * @param strChooser the text to share
     */
    public static void shareText(Context context, String strChooser) {
        // No FLAG_ACTIVITY_NEW_TASK is added here, so the context should be an Activity.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_TEXT, strChooser);
        context.startActivity(intent);
    }


    /**
     * Open the url with the default browser.
     *
     * @param url  The url to open.
     */
    public static void openUrlInBrowser(Context context, String url) {
        // An explicit class skips the app chooser. If no default browser resolves, the stock
        // browser component is tried, and startActivity throws ActivityNotFoundException when that
        // component is absent.
        ActivityInfo b = DeviceInfo.getDefaultBrowserInfo(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        //设置默认浏览器
        if (b != null) {
            intent.setClassName(b.packageName, b.name);
        } else {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }
        //转跳到浏览器
        context.startActivity(intent);
    }

    /**
     * Kill the process with the given name.
     *
     * @param processName The name of process.
     */
    public static void killProcessByName(Context context, String processName) {
        int pid = getPidByName(context, processName);
        // -1 means not found; killing it would signal every process of this app
        if (pid != -1) {
            Process.killProcess(pid);
        }
    }

    /**
     * Return the target process's pid.
     *
     * @param name The name of the process.
     * @return the target process's pid, or -1 if not found.
     */
    private static int getPidByName(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pInfo = am.getRunningAppProcesses();
        // A null process list is treated the same as not found.
        if (pInfo == null) return -1;
        int pid = -1;
        // There is no break, so when several entries share the name the last one listed wins.
        for (ActivityManager.RunningAppProcessInfo ai : pInfo) {
            if (ai.processName.equals(name)) {
                pid = ai.pid;
            }
        }
        return pid;
    }

    /**
     * whether Sdcard is mounted.
     *
     * @return whether Sdcard is mounted
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 判断当前的线程是否在主线程
     */
    public static boolean isMainThread() {
        // True only when the calling thread is the one bound to the main Looper.
        Looper mainLooper = Looper.getMainLooper();
        Thread currentThread = Thread.currentThread();
        if (mainLooper.getThread() == currentThread) {
            return true;
        }
        return false;
    }

    /**
     * kill current process.
     */
    public static void killCurrentProcess() {
        // Kills the calling process, so this call is not expected to return.
        Process.killProcess(Process.myPid());
    }

    //===========================application info==========================

    public static class AppInfo {
        private String name;
        private Drawable icon;
        private String packageName;
        private String versionName;
        private int versionCode;
        private boolean isSdCard;
        private boolean isUser;

        /**
         * Instantiates a new App info.
         *
         * @param name        the name
         * @param icon        the icon
         * @param packageName the package name
         * @param versionName the version name
         * @param versionCode the version code
         * @param isSdCard    the is sd card
         * @param isUser      the is user
         */
        public AppInfo(String name, Drawable icon, String packageName, String versionName,
                       int versionCode, boolean isSdCard, boolean isUser) {
            // Values pass through the setters, so any logic added to them also runs at
            // construction.
            setName(name);
            setIcon(icon);
            setPackageName(packageName);
            setVersionName(versionName);
            setVersionCode(versionCode);
            setSdCard(isSdCard);
            setUser(isUser);
        }

        /**
         * Gets icon.
         *
         * @return the icon
         */
        public Drawable getIcon() {
            return icon;
        }

        /**
         * Sets icon.
         *
         * @param icon the icon
         */
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        /**
         * Gets name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Sets name.
         *
         * @param name the name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gets package name.
         *
         * @return the package name
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * Sets package name.
         *
         * @param packageName the package name
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Gets version name.
         *
         * @return the version name
         */
        public String getVersionName() {
            return versionName;
        }

        /**
         * Sets version name.
         *
         * @param versionName the version name
         */
        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /**
         * Gets version code.
         *
         * @return the version code
         */
        public int getVersionCode() {
            return versionCode;
        }

        /**
         * Sets version code.
         *
         * @param versionCode the version code
         */
        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        /**
         * Is sd card boolean.
         *
         * @return the boolean
         */
        public boolean isSdCard() {
            return isSdCard;
        }

        /**
         * Sets sd card.
         *
         * @param sdCard the sd card
         */
        public void setSdCard(boolean sdCard) {
            isSdCard = sdCard;
        }

        /**
         * Is user boolean.
         *
         * @return the boolean
         */
        public boolean isUser() {
            return isUser;
        }

        /**
         * Sets user.
         *
         * @param user the user
         */
        public void setUser(boolean user) {
            isUser = user;
        }

        @Override
        public String toString() {
            return "AppInfo{" +
                    "name='" + name + '\'' +
                    ", icon=" + icon +
                    ", packageName='" + packageName + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", versionCode=" + versionCode +
                    ", isSD=" + isSdCard +
                    ", isUser=" + isUser +
                    '}';
        }
    }

    /**
     * Plain holder filled by getApkInfo. sourceDir is the archive path as passed in, and the label
     * and icon come from the archive itself.
     */
    public static class ApkInfo {
        public String label;

        public String packageName;
        public int versionCode;
        public String versionName;
        public Drawable icon;

        public String sourceDir;

        public ApkInfo(String sourceDir, String packageName, String label, int code, String ver, Drawable icon) {
            this.sourceDir = sourceDir;
            this.packageName = packageName;
            this.label = label;
            this.versionCode = code;
            this.versionName = ver;
            this.icon = icon;
        }
    }
}
