/*
 * H23ToH24CacheEventReportStrategy keeps the standard type 0 and the inherited report, which calls
 * this prepareData. Its loop does not stamp the last report time, so the standard interval clock
 * keeps running, and it is always ready to report.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;

public class H23ToH24CacheEventReportStrategy extends StandardCacheEventReportStrategy {

    @Override
    public boolean prepareData(EventData data) {
        boolean result;

        while (true) {
            result = data.getData();

            if (result) {
                if(reportData(data)) {
                    SystemClock.sleep(1000);
                } else {
                    result = false;
                    break;
                }
            } else {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public boolean isSatisfiedToReport(EventData data) {
        return true;
    }
}
