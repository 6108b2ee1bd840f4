/*
 * Deletes a file after first renaming it to a time-stamped name in the same folder.
 */
package com.jalmelio.downloader.util;

import java.io.File;

public class FileUtils {

    /**
     * 先改名再删除,避免删除后立即重建同名文件时出现的文件占用错误
     */
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            // e.g. a.apk becomes a.apk followed by the current milliseconds; if the rename fails
            // the file is deleted directly, and null returns false.
            File tmp = new File(file.getParent(), file.getName() + System.currentTimeMillis());
            if (file.renameTo(tmp)) {
                return tmp.delete();
            }
            return file.delete();
        }
        return false;
    }
}
