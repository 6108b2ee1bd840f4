/*
 * Holds the application Context and server address in static fields for the account and network
 * code; init must run first, or the getters return null.
 */
package com.jalmelio;

import android.content.Context;

/**
 * 账号组件配置: 全局Context与服务器地址, 由应用启动时设置
 */
public class AppConfig {

    private static Context context;

    /**
     * 服务器地址, 如 http://host:port/
     */
    private static String serverUrl;

    /**
     * 设置全局Context与服务器地址
     */
    public static void init(Context context, String serverUrl) {
        // Storing the application Context rather than the one passed in keeps an Activity argument
        // from being held by this static field.
        AppConfig.context = context.getApplicationContext();
        AppConfig.serverUrl = serverUrl;
    }

    public static Context getContext() {
        return context;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
