/*
 * Wraps Android logging behind one switch, mIsShowLog. The switch starts false, so nothing is
 * logged until it is set.
 */
package com.jalmelio.downloader.util;

import android.util.Log;

/**
 * 下载器的日志,MXDownloadClient.init决定是否输出
 */
public class LogUtils {

    private static final String TAG = "ZGP";
    public static boolean mIsShowLog = false;

    public static void e(String msg) {
        if (mIsShowLog) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        // The one-argument form uses the fixed tag.
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (mIsShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if (mIsShowLog) {
            Log.w(TAG, msg);
        }
    }
}
