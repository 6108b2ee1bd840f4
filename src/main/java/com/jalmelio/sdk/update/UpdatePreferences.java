/*
 * Wraps one private SharedPreferences file that holds three update-check values, each with its own
 * getter and saver. Every call takes a Context and opens the file by name. The savers use apply,
 * so they return at once and the write to disk happens in the background.
 */
package com.jalmelio.sdk.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级SDK保存的数据:服务器上的最新版本号,上次请求的时间和结果
 */
public class UpdatePreferences {

    private static final String NAME = "mx_update";
    private static final String KEY_LATEST_VERSION = "latest_version";
    private static final String KEY_REQUEST_TIME = "request_time";
    private static final String KEY_REQUEST_STATUS = "request_status";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getLatestVersion(Context context) {
        // Returns 0 until a version has been saved.
        return getPreferences(context).getInt(KEY_LATEST_VERSION, 0);
    }

    public static void saveLatestVersion(Context context, int version) {
        getPreferences(context).edit().putInt(KEY_LATEST_VERSION, version).apply();
    }

    public static long getRequestTime(Context context) {
        return getPreferences(context).getLong(KEY_REQUEST_TIME, 0);
    }

    public static void saveRequestTime(Context context) {
        // Stores the current wall-clock time in milliseconds, not a value that the caller passes
        // in.
        getPreferences(context).edit().putLong(KEY_REQUEST_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean getRequestStatus(Context context) {
        // Defaults to true, so before any request has been recorded the last request reads as
        // successful.
        return getPreferences(context).getBoolean(KEY_REQUEST_STATUS, true);
    }

    public static void saveRequestStatus(Context context, boolean success) {
        getPreferences(context).edit().putBoolean(KEY_REQUEST_STATUS, success).apply();
    }
}
