/*
 * Sends debug messages to the Android log under the caller's tag.
 */
package com.jalmelio;

import android.util.Log;

/**
 * 日志
 */
public class AppLog {

    /**
     * 输出调试日志
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
