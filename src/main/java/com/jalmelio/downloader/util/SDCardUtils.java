/*
 * Reports external storage capacity in megabytes.
 */
package com.jalmelio.downloader.util;

import android.os.Environment;

public class SDCardUtils {

    /**
     * SD卡总大小,单位MB
     */
    public static long getSDCardAllSize() {
        // Integer division truncates: 1,500,000 bytes gives 1 MB.
        return Environment.getExternalStorageDirectory().getTotalSpace() / 1024 / 1024;
    }
}
