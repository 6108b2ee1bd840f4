/*
 * Sends an event right away instead of queuing it. If the send fails, the event is switched to the
 * offline type and saved locally, and a network receiver is started so the event can be sent
 * later.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.instant;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

public class InstantEventReportStrategy extends EventReportStrategy {

    @Override
    public int getType() {
        // -1 identifies this strategy; the offline strategy returns 1.
        return -1;
    }

    @Override
    public void report(EventData eventData) {
        // 准备数据后，执行上报
        prepareData(eventData);
    }

    @Override
    public boolean prepareData(EventData eventData) {
        // 直接上报
        return reportData(eventData);
    }

    @Override
    protected void onReportSuccess(EventData eventData) {
    }

    @Override
    protected void onReportFailure(EventData eventData) {
        // 修改为离线上报类型
        eventData.setTypeToOffline();
        // 实时上报失败，保存在本地
        eventData.save();
        // 监听网络变化，当可用时上报
        NetworkCheckingReceiver receiver = new NetworkCheckingReceiver();
        receiver.start();
    }

}
