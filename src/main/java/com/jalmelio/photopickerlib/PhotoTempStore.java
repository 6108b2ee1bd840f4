/*
 * Builds the crop output path from two public static fields, so any code can change the folder or
 * the file name.
 */
package com.jalmelio.photopickerlib;

import android.os.Environment;

/**
 * Where the crop screen writes its picture: a folder of its own (emptied before each write) and a
 * file name that each crop session sets.
 */
public class PhotoTempStore {

    public static String directory = Environment.getExternalStorageDirectory().toString() + "/picvendor/picture/crop/";
    public static String fileName = "";

    public static String getFilePath() {
        // e.g. fileName a gives the directory followed by a.jpg, so the directory must end with a
        // slash.
        return directory + fileName + ".jpg";
    }
}
