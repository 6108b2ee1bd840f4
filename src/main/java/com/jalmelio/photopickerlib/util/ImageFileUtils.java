/*
 * Picks a folder by storage state, makes sure it exists, then names the file by the current time.
 */
package com.jalmelio.photopickerlib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageFileUtils {

    /**
     * A new file for the camera to write: in the camera folder when external storage is mounted,
     * otherwise in the app's cache folder.
     */
    public static File createTmpFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } else {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // Names have one-second resolution, so two captures in the same second get the same file;
        // Locale.US keeps the digits ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
