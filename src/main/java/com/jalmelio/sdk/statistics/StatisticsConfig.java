/*
 * Holds static settings for the statistics component: the context, debug and log switches, custom
 * ROM label, cache report limits, and the preference file and key for first install. Fields are
 * plain statics without locking, and setters accept any value. Report URLs take the debug or
 * production constant by isDebug, then swap its host for the server_url string resource, so
 * setContext must come first.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;

/**
 * Class: StatisticsConfig
 * Note : 统计组件精细配置 - 控制对象
 */
public class StatisticsConfig
{

    /**
     * 调试模式下域名
     */
    public static final String EVENT_ALC_URL_DEBUG = "http://dsc.stats.example/collect/v1/";
    public static final String MODEL_ALC_URL_DEBUG = "http://alc.test.stats.example/collect/?env=test";

    /**
     * 正式模式下域名
     */
    public static final String EVENT_ALC_URL = "http://alc.stats.example/collect/";
    public static final String MODEL_ALC_URL = "http://alc.stats.example/collect/";

    /**
     * 缓存个数上报阈值（单位：个数）
     */
    private static int cacheReportSize = 10;

    /**
     * 缓存间隔上报阈值（单位：毫秒）
     */
    private static int cacheReportInterval = 600000;

    /**
     * 标识是否启用调试
     */
    private static boolean isDebug = false;

    /**
     * 标识是否显示统计组件日志
     * 默认不显示日志
     */
    private static boolean isShowLog = false;

    /**
     * 定制版本
     */
    private static String customRom = "unknown";

    /**
     * 第一次安装启动器偏好设置文件Path
     */
    private static String installPreferencesPath = "jalmelio.launcher.hiderecommand.preferences";

    /**
     * 第一次安装启动器偏好设置KEY
     */
    private static String installPreferencesKey = "firstintolauncher";

    /**
     * Used by the network receiver, RSA key loading and URL building; those calls throw while it
     * is still null.
     */
    private static Context context;

    public static boolean isDebug()
    {

        return isDebug;
    }

    public static Context getContext()
    {

        return context;
    }

    /**
     * 设置全局Context
     *
     * @param context 上下文
     */
    public static void setContext(Context context)
    {

        // Kept as given for the life of the process.
        StatisticsConfig.context = context;
    }

    /**
     * 是否启用调试模式
     */
    public static void enableDebug(boolean enable)
    {

        isDebug = enable;
    }

    /**
     * 是否启用日志显示
     * 默认不显示日志
     */
    public static void enableLog(boolean enable)
    {

        isShowLog = enable;
    }

    /**
     * 获取日志显示开关
     */
    public static boolean isShowLog()
    {

        return isShowLog;
    }

    /**
     * 设置定制版本
     */
    public static void setCustomRom(String rom)
    {

        customRom = rom;
    }

    /**
     * 获取定制版本
     */
    public static String getCustomRom()
    {

        return customRom;
    }

    /**
     * 设置EVENT缓存上报的数据条数
     * 默认为10
     */
    public static void setCacheReportSize(int size)
    {

        // No range check: zero or a negative size is stored as is.
        cacheReportSize = size;
    }

    /**
     * 获取EVENT缓存间隔上报的数据条数
     */
    public static int getCacheReportSize()
    {

        return cacheReportSize;
    }

    /**
     * 设置EVENT缓存上报的间隔时间，单位：毫秒 (ms)
     * 默认为600000(10分钟)
     */
    public static void setCacheReportInterval(int intervalInMilliSeconds)
    {

        // Stored as an int in milliseconds; the default 600000 is 10 minutes.
        cacheReportInterval = intervalInMilliSeconds;
    }

    /*
     * 获取EVENT缓存上报的间隔时间
     */
    public static int getCacheReportInterval()
    {

        return cacheReportInterval;
    }

    /**
     * 设置第一次安装启动器偏好设置文件配置
     *
     * @param preferencesPath 偏好设置文件Path
     * @param preferencesKey  偏好设置KEY
     */
    public static void setInstallPreference(String preferencesPath, String preferencesKey)
    {
        installPreferencesPath = preferencesPath;
        installPreferencesKey = preferencesKey;

    }

    public static String getInstallPreferencesPath()
    {
        return installPreferencesPath;
    }

    public static String getInstallPreferencesKey()
    {
        return installPreferencesKey;
    }

    /**
     * 获取事件型数据URL
     */
    public static String getEventUrl()
    {
        return onServer(isDebug ? EVENT_ALC_URL_DEBUG : EVENT_ALC_URL);
    }

    /**
     * 获取模型型数据URL
     */
    public static String getModelUrl()
    {
        return onServer(isDebug ? MODEL_ALC_URL_DEBUG : MODEL_ALC_URL);
    }

    /**
     * 统计服务器由设置 server_url 指定：固定域名换成该地址，路径不变
     */
    private static String onServer(String url)
    {
        return context.getString(R.string.server_url) + url.substring(url.indexOf('/', "http://".length()) + 1);
    }
}
