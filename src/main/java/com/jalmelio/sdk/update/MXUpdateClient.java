/*
 * Holds the update SDK's two entry points. init stores the context and channel in the UpdateConfig
 * statics that other update code, such as HttpRequest, reads. checkVersion hands the listener to
 * the MANUAL strategy that StrategyFactory builds.
 */
package com.jalmelio.sdk.update;

import android.content.Context;

import com.jalmelio.sdk.update.strategy.StrategyFactory;
import com.jalmelio.sdk.update.strategy.UpdateType;

/**
 * 升级SDK的入口:初始化,检查新版本
 */
public class MXUpdateClient {

    /**
     * 在Application中调用
     *
     * @param context Application的Context
     * @param channel 渠道号,随检查请求发给服务器
     */
    public static void init(Context context, String channel) {
        UpdateConfig.sContext = context;
        UpdateConfig.sChannel = channel;
    }

    /**
     * 检查新版本,结果通过listener返回
     */
    public static void checkVersion(VersionFetchListener listener) {
        StrategyFactory.createStrategy(UpdateType.MANUAL).checkVersion(listener);
    }
}
