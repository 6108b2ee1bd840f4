/*
 * StandardCacheEventReportStrategy is the default cache policy, type 0. It sends cached events in
 * batches once enough have built up or enough time has passed. A successful batch is deleted. A
 * failed batch is marked offline, saved and followed by starting a NetworkCheckingReceiver.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

public class StandardCacheEventReportStrategy extends EventReportStrategy {

    /**
     * Shared by all instances; it starts at 0, so the interval check passes on the first call in
     * each process.
     */
    private static long sLastReportMillis = 0;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void report(EventData data) {
        prepareData(data);
    }

    @Override
    public boolean prepareData(EventData data) {
        boolean result;
        // Each getData call loads the next batch into data; true means a batch is ready to send.
        // The one-second sleep between batches blocks the calling thread.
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
                // The time is recorded only after the cache is fully drained; a failed upload
                // leaves the previous timestamp in place.
                sLastReportMillis = System.currentTimeMillis();
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected void onReportSuccess(EventData data) {
        data.delete();
    }

    @Override
    protected void onReportFailure(EventData data) {
        data.setTypeToOffline();
        data.update();
        new NetworkCheckingReceiver().start();
    }

    @Override
    public boolean isSatisfiedToReport(EventData data) {

        // Both conditions must hold: the count for this type is non-zero, and the count reaches
        // the cache size or the interval has passed. With 5 events, a size of 20, the last report
        // 10 minutes ago and a 30-minute interval, the result is false.
        return (data.count(getType()) != 0) &&
                (data.count(getType()) >= StatisticsConfig.getCacheReportSize() ||
                        System.currentTimeMillis() - sLastReportMillis >= StatisticsConfig.getCacheReportInterval());
    }
}
