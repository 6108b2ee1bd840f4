/*
 * Returns a new strategy object on every call, so strategies share no state through the factory.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.model.strategy.impl.OfflineModelReportStrategy;
import com.jalmelio.sdk.statistics.model.strategy.impl.OnlineModelReportStrategy;

public class ModelReportStrategyFactory {

    public ModelReportStrategy createOnlineReportStrategy() {
        return new OnlineModelReportStrategy();
    }

    public ModelReportStrategy createOfflineReportStrategy() {
        return new OfflineModelReportStrategy();
    }
}
