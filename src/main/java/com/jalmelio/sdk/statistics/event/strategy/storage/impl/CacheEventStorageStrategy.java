/*
 * Stores every cached event by letting the EventData persist itself through save; this class adds
 * no checks.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage.impl;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

/**
 * 缓存事件先保存在本地，由上报策略按条件取出上报
 */
public class CacheEventStorageStrategy implements EventStorageStrategy {

    @Override
    public void store(EventData data) {
        data.save();
    }
}
