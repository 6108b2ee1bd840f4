/*
 * Thin wrappers over Environment for the state and directory of primary external storage. The path
 * getters return null if the directory is null; otherwise they return its path or its absolute
 * path.
 */
package com.nornedex.comics.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isExternalStorageMounted() {
        // True only for exactly MEDIA_MOUNTED, so a read-only mount counts as false.
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStoragePath() {
        String result = null;
        File dir = getExternalStorageDirectory();
        if (null != dir) {
            result = dir.getPath();
        }
        return result;
    }

    public static String getExternalStorageAbsolutePath() {
        String result = null;
        File dir = getExternalStorageDirectory();
        if (null != dir) {
            result = dir.getAbsolutePath();
        }
        return result;
    }

}
