/*
 * EventReportStrategyFactory creates report strategies. Most methods return one fixed strategy and
 * log which one. createCacheReportStrategy is different: it picks a cache strategy from the
 * current local hour, so the same call can return a different class at midnight or late at night.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.DelayCacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.H23ToH24CacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.StandardCacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.instant.InstantEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.offline.OfflineEventReportStrategy;

import java.util.Calendar;

public class EventReportStrategyFactory {
    public EventReportStrategy createInstantReportStrategy() {
        Logger.d("mx_statistics_event", "EventReportStrategyFactory.createInstantReportStrategy()");
        return new InstantEventReportStrategy();
    }

    /**
     * Picks by HOUR_OF_DAY: hour 0 gives the delay strategy, hour 23 gives the H23ToH24 strategy,
     * and hours 1 to 22 give the standard strategy. At 23:40 the hour is 23, so
     * H23ToH24CacheEventReportStrategy is returned. At 00:10 the hour is 0, so
     * DelayCacheEventReportStrategy is returned.
     */
    public EventReportStrategy createCacheReportStrategy() {
        EventReportStrategy strategy;
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (now < 1) {
            Logger.d("mx_statistics_event", "EventReportStrategyFactory.createDelayCacheReportStrategy()");
            strategy = new DelayCacheEventReportStrategy();
        } else if (now >= 23) {
            Logger.d("mx_statistics_event", "EventReportStrategyFactory.createH23ToH24CacheReportStrategy()");
            strategy = new H23ToH24CacheEventReportStrategy();
        } else {
            Logger.d("mx_statistics_event", "EventReportStrategyFactory.createStandardCacheReportStrategy()");
            strategy = new StandardCacheEventReportStrategy();
        }
        return strategy;
    }

    public EventReportStrategy createStandardCacheReportStrategy() {
        Logger.d("mx_statistics_event", "EventReportStrategyFactory.createStandardCacheReportStrategy()");
        return new StandardCacheEventReportStrategy();
    }

    public EventReportStrategy createDelayCacheReportStrategy() {
        Logger.d("mx_statistics_event", "EventReportStrategyFactory.createDelayCacheReportStrategy()");
        return new DelayCacheEventReportStrategy();
    }

    public EventReportStrategy createOfflineReportStrategy() {
        Logger.d("mx_statistics_event", "EventReportStrategyFactory.createOfflineReportStrategy()");
        return new OfflineEventReportStrategy();
    }
}
