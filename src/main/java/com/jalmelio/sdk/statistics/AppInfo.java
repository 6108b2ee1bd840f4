/*
 * The version fields are read once, when an instance is built; every other getter reads a string
 * resource through StatisticsConfig's context on each call, so that context must be set first.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Class: AppInfo
 * Note : 应用信息，统计接入参数由设置（资源）提供
 */
public class AppInfo
{

    private String versionName = "";

    private String versionCode = "";

    /**
     * Any failure, including a context not yet set, leaves both versions as they were initialised.
     */
    public AppInfo()
    {
        try
        {
            Context context = StatisticsConfig.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            // The integer versionCode is kept as text, e.g. 12 as "12".
            versionCode = String.valueOf(info.versionCode);
        }
        catch (Exception ignored)
        {
        }
    }

    public String getVersionName()
    {
        return versionName;
    }

    public String getVersionCode()
    {
        return versionCode;
    }

    /**
     * 产品标识
     */
    public String getChild()
    {
        return StatisticsConfig.getContext().getString(R.string.t_market_theme_manager_child);
    }

    /**
     * EVENT数据DES密钥（至少8字节）
     */
    public byte[] getEventEncryptKey()
    {
        // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII characters
        // take more than one byte each.
        return StatisticsConfig.getContext().getString(R.string.statistics_event_key).getBytes();
    }

    /**
     * Static, unlike the version getters, so the report strategies call it without an instance.
     */
    public static String getEventAppid()
    {
        return StatisticsConfig.getContext().getString(R.string.statistics_event_appid);
    }

    public static String getEventUrlKey()
    {
        return StatisticsConfig.getContext().getString(R.string.statistics_event_url_key);
    }
}
