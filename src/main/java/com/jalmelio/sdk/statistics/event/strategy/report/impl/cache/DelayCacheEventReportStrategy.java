/*
 * DelayCacheEventReportStrategy is a cache strategy with type 2 whose report does nothing. Its
 * prepareData drains batches the same way as the standard strategy but never updates the shared
 * last-report time. It is always ready to report.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;

public class DelayCacheEventReportStrategy extends StandardCacheEventReportStrategy {
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void report(EventData data) {

    }

    /**
     * The loop uploads each loaded batch with a one-second pause between batches. It returns false
     * on the first failed upload and true once getData finds nothing more.
     */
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
