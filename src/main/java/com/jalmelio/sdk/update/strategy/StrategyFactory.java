/*
 * Maps an UpdateType to a new strategy: AUTO gives AutoStrategy, and MANUAL or any other value
 * gives ManualStrategy. Each call returns a fresh object, so fetched data is never shared between
 * strategies.
 */
package com.jalmelio.sdk.update.strategy;

import com.jalmelio.sdk.update.strategy.impl.AutoStrategy;
import com.jalmelio.sdk.update.strategy.impl.ManualStrategy;

public class StrategyFactory {

    public static BaseStrategy createStrategy(UpdateType updateType) {
        BaseStrategy baseStrategy;
        switch (updateType) {
            case MANUAL:
                baseStrategy = new ManualStrategy();
                break;
            case AUTO:
                baseStrategy = new AutoStrategy();
                break;
            default:
                baseStrategy = new ManualStrategy();
                break;
        }
        return baseStrategy;
    }
}
