/*
 * Holds shared settings for the image loader: disk and memory cache limits, the cache folder path,
 * and the enums that name image sources and display shapes.
 */
package com.jalmelio.sdk.imageloader;

import android.os.Environment;

public class CacheConfig {
    public static boolean LOG_ENABLE = false;
    /**
     * Filled in by the static block below when the class loads.
     */
    public static String JALMELIO_PIC_CACHE_FOLDER ="";
    //磁盘缓存大小最小10MB 最大400MB
    public static final int DISK_CACHE_SIZE_MIN = 10 * 1024 * 1024;
    public static final int DISK_CACHE_SIZE_MAX = 400 * 1024 * 1024;
    //磁盘缓存版本
    public static final int DISK_CACHE_VERSION = 2;
    //内存缓存比例为默认分配的12.5%
    public static final float MEM_CACHE_PERCENT = 0.125f;
    //内存缓存上限（单位与sizeOf一致，为KB）
    public static final int MEM_CACHE_MAXSIZE = 32 * 1024;

    public enum LoadType {//图片类型
        NET,//网络图片
        LOCAL,//本地图片
        UNINSTALL_APK,//未安装apk
        INSTALL_APK,//已经安装apk
        RESOURCE,//drawable 和 mipmap图片
        NET_ZIP//网络其他zip文件
    }
    public enum ShowType{//图形显示样式
        NORMAL,//普通
        ROUND,//圆形
        ROUND_CORNER//圆角形
    }

    static{
        // Built on external storage, so the folder depends on that storage being present;
        // ImageCache creates the folder if it is missing.
        JALMELIO_PIC_CACHE_FOLDER = Environment.getExternalStorageDirectory().toString()+"/picvendor/picture/pic/";
    }
}
