/*
 * Typed getters and setters over a single private preferences file, "comics_pref", always reached
 * through the application instance, so the Context argument is not used. The setters write with
 * commit, which finishes the write before returning. The two file-based methods instead take a
 * file name, open it in multi-process mode, and store whole seconds with apply.
 */
package com.nornedex.comics.utils;

import android.content.Context;

import com.nornedex.comics.ComicsApplication;

public class PrefsUtils {

    /**
     * Returns def when the key is absent.
     */
    public static boolean getBoolean(Context c, String key, boolean def) {
        return ComicsApplication.getInstance()
                .getSharedPreferences("comics_pref", Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }

    public static void setBoolean(Context c, String key, boolean value) {
        // commit blocks until the write is done; its boolean result is ignored.
        ComicsApplication
                .getInstance()
                .getSharedPreferences("comics_pref",
                        Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static void setString(Context c, String key, String value) {
        ComicsApplication
                .getInstance()
                .getSharedPreferences("comics_pref",
                        Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public static String getString(Context c, String key, String defaultValue) {
        return ComicsApplication.getInstance()
                .getSharedPreferences("comics_pref", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void setInt(Context c, String key, int value) {
        ComicsApplication
                .getInstance()
                .getSharedPreferences("comics_pref",
                        Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    public static int getInt(Context c, String key, int defaultValue) {
        return ComicsApplication.getInstance()
                .getSharedPreferences("comics_pref", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void setLong(Context c, String key, long value) {
        ComicsApplication
                .getInstance()
                .getSharedPreferences("comics_pref",
                        Context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }

    public static long getLong(Context c, String key, long defaultValue) {
        return ComicsApplication.getInstance()
                .getSharedPreferences("comics_pref", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    /**
     * Returns 0 when the key is missing. Otherwise it returns the value stored by setTimeInFile,
     * in seconds.
     */
    public static long getLongFromFile(String fileName, String key) {
        return ComicsApplication.getInstance()
                .getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
                .getLong(key, 0);
    }

    /**
     * Stores whole seconds, e.g. 12_345_678 ms becomes 12_345. apply returns at once and writes in
     * the background.
     */
    public static void setTimeInFile(String fileName, String key) {
        ComicsApplication.getInstance()
                .getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
                .edit().putLong(key, System.currentTimeMillis() / 1000).apply();
    }

    /**
     * Unlike the other setters, the float pair takes no Context.
     */
    public static void setFloat(String key, float value) {
        ComicsApplication
                .getInstance()
                .getSharedPreferences("comics_pref",
                        Context.MODE_PRIVATE).edit()
                .putFloat(key, value).commit();
    }

    public static float getFloat(String key, float defaultValue) {
        return ComicsApplication.getInstance()
                .getSharedPreferences("comics_pref", Context.MODE_PRIVATE)
                .getFloat(key, defaultValue);
    }

}
