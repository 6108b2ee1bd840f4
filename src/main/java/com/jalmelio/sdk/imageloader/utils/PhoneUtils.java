/*
 * Thin wrappers over File, Build and ConnectivityManager.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

/**
 * Device facts the image loader sizes its caches and chooses its sources by.
 */
public class PhoneUtils {

    /**
     * 路径所在分区的可用空间（字节）
     */
    public static long getUsableSpace(File path) {
        // Counts only the space this app may use, and is 0 when the path names no partition.
        return path.getUsableSpace();
    }

    public static boolean hasKitKat() {
        // KitKat is API level 19; HONEYCOMB_MR1, below, is 12.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean getNetworkConnectionStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or one still connecting all give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
