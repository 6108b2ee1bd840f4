/*
 * EventReportStrategy is the base for event upload policies. Subclasses choose when to send
 * (isSatisfiedToReport), how to walk batches (report and prepareData) and what to do with the
 * stored events after an upload (onReportSuccess and onReportFailure). The final reportData is the
 * shared upload step: it serializes the events held in the EventData, sends them and calls back
 * exactly one of the two hooks.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventTransferData;
import com.jalmelio.sdk.statistics.event.http.ApiRequest;
import com.jalmelio.sdk.statistics.event.http.ApiService;

public abstract class EventReportStrategy {
    public abstract int getType();

    public abstract void report(EventData data);

    public abstract boolean prepareData(EventData data);

    protected abstract void onReportSuccess(EventData data);

    protected abstract void onReportFailure(EventData data);

    /**
     * The default allows reporting at any time; subclasses override this to apply thresholds.
     */
    public boolean isSatisfiedToReport(EventData data) {
        return true;
    }

    /**
     * If there are no entities, nothing is sent, neither hook runs and the result is false.
     * Otherwise the entities are serialized through EventTransferData and posted with fixed
     * literal parameters. Any exception counts the same as an unsuccessful response.
     */
    public final boolean reportData(EventData data) {
        boolean result = false;
        if (!data.getEntities().isEmpty()) {
            EventTransferData transferData = new EventTransferData(data);
            byte[] array = transferData.serialize();

            AppInfo info = new AppInfo();
            try {
                result = ApiRequest.getInstance()
                        .create(ApiService.class)
                        .report(StatisticsConfig.getEventUrl(),
                                AppInfo.getEventAppid(),
                                AppInfo.getEventUrlKey(),
                                "1",
                                "astrology",
                                "event",
                                info.getVersionName(),
                                info.getChild(), array)
                        .execute()
                        .isSuccessful();
            } catch (Exception ignored) {
            }

            Logger.d("mx_statistics_event", "EventReportStrategy.reportData() size: " + data.getEntities().size());
            // The hooks run after the request finishes, so subclasses can delete or re-mark
            // exactly the batch that was just sent.
            if (result) {
                onReportSuccess(data);
            } else {
                onReportFailure(data);
            }
            Logger.d("mx_statistics_event", "EventReportStrategy.reportData() result: " + result);
        }
        return result;
    }
}
