/*
 * Collects device, SIM, network, screen and locale facts as plain strings. Each static getter
 * reads a system service or a Build field on demand, and the class keeps no state. The guarded
 * getters catch any exception, log it through LogUtil and fall back to "" or false. That lets
 * callers put the values straight into a request without null checks. Only getDefaultBrowserInfo
 * can return null.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 设备信息. Values that need a permission the app was not granted come back as "" instead of an
 * exception.
 */
public class DeviceInfo {

    /**
     * prefixTag adds the shared log prefix and keeps the tag within the platform's tag length.
     */
    private static final String TAG = LogUtil.prefixTag("DeviceInfo");

    /**
     * The "plat" value of Android (web pages get plat=0 too).
     */
    private static final String PLATFORM_ANDROID = "0";

    public static String getAndroidId(Context c) {
        try {
            // The lookup returns null when the setting is absent; that case and any exception both
            // become "".
            String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getAndroidId: ", e);
            return "";
        }
    }

    /**
     * The activity that opens http links by default, or null when there is none or the system
     * would ask the user to choose.
     */
    public static ActivityInfo getDefaultBrowserInfo(Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = c.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With several browsers and no default set, resolveActivity returns the system's chooser
        // activity from the "android" package; that case counts as no default.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo;
    }

    public static String getImei(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException without the phone-state permission, and
            // the catch below turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getImei: ", e);
            return "";
        }
    }

    public static String getImsi(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service and a null subscriber id both become "", the same as in getImei.
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getImsi: ", e);
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Name of the active network's type, e.g. "WIFI" or "MOBILE"; "" when offline.
     */
    public static String getNetworkTypeName(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can give null, and getActiveNetworkInfo gives null when no network
            // is active; both lead to "".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getNetworkTypeName: ", e);
            return "";
        }
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatformType() {
        return PLATFORM_ANDROID;
    }

    /**
     * The default locale, e.g. "zh_CN".
     */
    public static String getRegionType() {
        return Locale.getDefault().toString();
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getScreenResolution(Context c) {
        // The metrics follow the current orientation, so the two numbers swap on rotation, e.g.
        // "1080*1920" in portrait.
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getWifiMacAddress(Context c) {
        try {
            // The service is looked up through the application context, not c itself, so it is not
            // tied to an activity context.
            WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getConnectionInfo is called twice, once for the null check and once for the address.
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getWifiMacAddress: ", e);
            return "";
        }
    }

    public static boolean isSimReady(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Any SIM state other than READY gives false, and so does an exception from the
            // lookup.
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "isSimReady: ", e);
            return false;
        }
    }
}
