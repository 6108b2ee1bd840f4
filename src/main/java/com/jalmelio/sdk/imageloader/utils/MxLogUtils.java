/*
 * Every call checks the flag first, so turning it off drops the message without touching logcat.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

import com.jalmelio.sdk.imageloader.CacheConfig;

/**
 * The image loader's log; silent unless CacheConfig.LOG_ENABLE is set.
 */
public class MxLogUtils {

    private static final String TAG = "MxImageLoader";

    public static void d(String msg) {
        if (CacheConfig.LOG_ENABLE) Log.d(TAG, msg);
    }

    public static void w(String msg) {
        if (CacheConfig.LOG_ENABLE) Log.w(TAG, msg);
    }

    public static void e(Throwable e) {
        // String.valueOf gives the exception's text as the message, and passing e as well logs its
        // stack trace.
        if (CacheConfig.LOG_ENABLE) Log.e(TAG, String.valueOf(e), e);
    }
}
