/*
 * Classifies the device's connection. isNetworkConnected asks only for the active network.
 * getNetworkStatus checks Wi-Fi first and then mobile, grades a mobile link by its telephony
 * network type, and falls back to noNetStatus on any failure. ConnectivityManager and
 * TelephonyManager are cached in static fields from the first context passed in, and later calls
 * reuse them whatever context they pass. isNoNetwork is a shortcut over getNetworkStatus.
 */
package com.nornedex.comics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils extends BaseUtils {

    private static ConnectivityManager connectivityManager;
    private static TelephonyManager telephonyManager;

    /**
     * Fills the static cache lazily. A null result from getSystemService is not stored, so the
     * lookup is retried on the next call.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    /**
     * Check if there is any connectivity
     *
     * @param context Context
     * @return true if there is network connectivity
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses a fresh ConnectivityManager rather than the cache. Any exception, including one
        // from a null context, counts as not connected.
        boolean result = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 获取网络状态
     */
    public static NetworkStatus getNetworkStatus(Context context) {
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports
        // wifiNetStatus.
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            try {
                NetworkInfo networkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return NetworkStatus.wifiNetStatus;
                }
                networkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    TelephonyManager t = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Fetches its own TelephonyManager here, while is3GNetwork below uses the
                    // cached one.
                    int networkType = t.getNetworkType();
                    // Only network type 13 maps to fourNetStatus. Every other connected mobile
                    // type is split by is3GNetwork into the 3G or 2G status.
                    if (networkType == 13) {
                        return NetworkStatus.fourNetStatus;
                    }

                    if (is3GNetwork(context)) {
                        return NetworkStatus.threeGNetStatus;
                    } else {
                        return NetworkStatus.twoGNetStatus;
                    }
                }

            } catch (Exception e) {
            }
        }
        // Reached when the manager is null, neither network is connected, or any call above threw.
        return NetworkStatus.noNetStatus;
    }

    public static enum NetworkStatus {

        /**
         * Each constant's int is fixed by its constructor argument and returned by getValue, so
         * reordering the constants does not change the numbers.
         */
        noNetStatus(0), wifiNetStatus(1), threeGNetStatus(2), twoGNetStatus(3), fourNetStatus(4);

        private int value;

        private NetworkStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        return telephonyManager;
    }

    /**
     * Check if we are connected to a 3g network
     *
     * @param context Context
     * @return true if we are connected to a 3g network
     */
    public static boolean is3GNetwork(final Context context) {
        // True for the listed EVDO, HSPA-family, UMTS, EHRPD and LTE types. Any other type,
        // including an unknown one, leaves res false.
        boolean res = false;
        TelephonyManager telephonyManager = getTelephonyManager(context);

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
                res = true;
                break;
        }

        return res;
    }

    /**
     * 是否没有网络
     */
    public static boolean isNoNetwork(Context context) {
        // True both when neither Wi-Fi nor mobile is connected and when getNetworkStatus hit an
        // exception.
        return getNetworkStatus(context) == NetworkStatus.noNetStatus;
    }
}
