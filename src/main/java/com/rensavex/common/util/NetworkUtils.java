/*
 * Reports connectivity from the active network's NetworkInfo: whether a network is connected,
 * whether it is cellular, and a coarse generation class. All three checks go through
 * getActiveNetworkInfo. It gives null when the service or the active network is missing, and every
 * caller treats that null as no network.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        /** connected, but of a kind not listed above */
        NETWORK_UNKNOWN,
        /**
         * No active network, or one that is not yet connected.
         */
        NETWORK_NO
    }

    private static NetworkInfo getActiveNetworkInfo(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context c) {
        NetworkInfo info = getActiveNetworkInfo(c);
        // An active network can still be connecting, so isConnected is also required.
        return info != null && info.isConnected();
    }

    /**
     * true when the active connection is cellular data.
     */
    public static boolean isMobileNetwork(Context c) {
        NetworkInfo info = getActiveNetworkInfo(c);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetworkType getNetworkType(Context c) {
        NetworkInfo info = getActiveNetworkInfo(c);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        // Wi-Fi is decided before any cellular subtype is read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Non-mobile kinds other than Wi-Fi, such as ethernet or Bluetooth, give UNKNOWN.
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Maps the radio subtype to a generation: HSPAP counts as 3G, and IWLAN is grouped with
        // LTE as 4G. Any subtype not listed, NR included, falls to default and gives UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
