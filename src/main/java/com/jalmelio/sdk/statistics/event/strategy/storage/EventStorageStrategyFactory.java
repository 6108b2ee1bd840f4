/*
 * Returns a new storage strategy object on every call, either the immediate or the cached kind; no
 * instance is reused or shared.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage;

import com.jalmelio.sdk.statistics.event.strategy.storage.impl.CacheEventStorageStrategy;
import com.jalmelio.sdk.statistics.event.strategy.storage.impl.InstantEventStorageStrategy;

public class EventStorageStrategyFactory {

    public EventStorageStrategy createInstantStorageStrategy() {
        return new InstantEventStorageStrategy();
    }

    public EventStorageStrategy createCacheStorageStrategy() {
        return new CacheEventStorageStrategy();
    }

}
