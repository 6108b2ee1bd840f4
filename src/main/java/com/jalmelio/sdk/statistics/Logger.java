/*
 * Prints debug lines only while StatisticsConfig.isShowLog() returns true, checked on every call.
 */
package com.jalmelio.sdk.statistics;

import android.util.Log;

/**
 * Class: Logger
 * Note : 统计组件日志，由 StatisticsConfig.enableLog 控制
 */
public class Logger
{

    public static void d(String tag, String msg)
    {
        if (StatisticsConfig.isShowLog())
        {
            Log.d(tag, msg);
        }
    }
}
