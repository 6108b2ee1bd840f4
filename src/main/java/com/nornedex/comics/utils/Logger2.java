/*
 * Thin wrappers over android.util.Log that pass tag and message on unchanged; log and debug both
 * write at debug level, and error and e both write at error level.
 */
package com.nornedex.comics.utils;

import android.util.Log;

/**
 * The app's log, by level.
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
