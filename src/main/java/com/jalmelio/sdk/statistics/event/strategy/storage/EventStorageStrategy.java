/*
 * The store step applied to each event; implementations decide whether it is kept.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage;

import com.jalmelio.sdk.statistics.event.EventData;

public interface EventStorageStrategy {
    void store(EventData data);
}
