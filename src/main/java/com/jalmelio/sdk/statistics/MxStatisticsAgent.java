/*
 * Each public call becomes an intent to ReportIntentService with an action and, for events, the
 * Event as an extra; the calls return at once and never learn whether storing or sending worked.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.LinkedHashMap;

/**
 * Class: MxStatisticsAgent
 * Note : 统计组件入口，事件交给 ReportIntentService 存储与上报
 * 使用前先调用 StatisticsConfig.setContext，再调用 start
 */
public class MxStatisticsAgent
{

    /**
     * 启动统计组件：延时数据轮询，上报缓存与离线数据
     */
    public static void start()
    {
        startService(ReportIntentService.ACTION_STARTUP, null);
    }

    /**
     * 缓存上报事件
     */
    public static void onEvent(String eventId)
    {
        // An empty map rather than null, so every Event carries a map.
        onEvent(eventId, new LinkedHashMap<String, String>());
    }

    /**
     * 缓存上报带一个参数的事件
     */
    public static void onEvent(String eventId, String key, String value)
    {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(key, value);
        onEvent(eventId, map);
    }

    /**
     * 缓存上报带参数的事件
     */
    public static void onEvent(String eventId, LinkedHashMap<String, String> map)
    {
        // Cached and instant events differ only in the action; the service chooses what happens to
        // each.
        startService(ReportIntentService.ACTION_ADD_CACHE_EVENT, new Event(eventId, map));
    }

    /**
     * 实时上报带参数的事件
     */
    public static void onEventNow(String eventId, LinkedHashMap<String, String> map)
    {
        startService(ReportIntentService.ACTION_ADD_INSTANT_EVENT, new Event(eventId, map));
    }

    private static void startService(String action, Event event)
    {
        // Reads the context from StatisticsConfig on every call, which is why setContext must come
        // first.
        Context context = StatisticsConfig.getContext();
        Intent intent = new Intent(context, ReportIntentService.class);
        intent.setAction(action);
        if (event != null)
        {
            // start passes no event, so its intent has no event_data extra.
            intent.putExtra("event_data", event);
        }
        context.startService(intent);
    }
}
