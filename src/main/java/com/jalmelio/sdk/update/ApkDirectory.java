/*
 * Gives each package name its own folder for a downloaded update APK, under one fixed folder on
 * external storage, and creates that folder when the object is built. Callers empty the folder
 * with deleteFiles or look up a finished download with getApkPath.
 */
package com.jalmelio.sdk.update;

import android.os.Environment;

import java.io.File;

/**
 * 新版本APK的下载目录,每个包名一个,创建时即建好
 */
public class ApkDirectory extends File {

    private static final String ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalmelio/update/";

    public ApkDirectory(String packageName) {
        super(ROOT + packageName);
        // The result of mkdirs is not checked, so a folder that already exists leaves the
        // constructor unaffected.
        mkdirs();
    }

    /**
     * 删除目录中的所有文件
     */
    public void deleteFiles() {
        File[] files = listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 已下载好的APK的路径,没有则为空
     */
    public static String getApkPath(String packageName) {
        File[] files = new ApkDirectory(packageName).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the first .apk file in listFiles order is returned, and any others are
                // passed over.
                if (file.getName().endsWith(".apk")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }
}
