/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.jalmelio.sdk.update;

import android.util.Log;

public class UpdateLog {

    private static final String TAG = "MXUpdate";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
