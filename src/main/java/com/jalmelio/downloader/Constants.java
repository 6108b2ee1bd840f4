/*
 * Builds the downloader's folder paths under the external storage root, each ending in a slash so
 * a file name can be appended directly.
 */
package com.jalmelio.downloader;

import android.os.Environment;

/**
 * 下载器用到的目录,都以"/"结尾,FileDownloader直接在后面拼接文件名
 */
public class Constants {

    /**
     * Computed once, when the class loads.
     */
    private static final String JALMELIO_FOLDER =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalmelio/";

    /** 未指定目录时下载文件的默认目录 */
    public static final String JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE = JALMELIO_FOLDER + "download/";

    /** 下载出错时写入的日志目录 */
    public static final String JALMELIO_FOLDER_ERROR_LOG = JALMELIO_FOLDER + "log/";
}
