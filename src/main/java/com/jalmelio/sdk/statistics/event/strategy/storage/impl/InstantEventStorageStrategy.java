/*
 * Fills the storage step for instant events with a no-op, so nothing is written before reporting.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage.impl;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

/**
 * 实时事件不保存，直接上报；上报失败时由上报策略保存为离线数据
 */
public class InstantEventStorageStrategy implements EventStorageStrategy {

    @Override
    public void store(EventData data) {
    }
}
