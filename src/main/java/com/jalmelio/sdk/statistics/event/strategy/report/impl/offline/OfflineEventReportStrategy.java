/*
 * Works through locally stored events one at a time. Each event is deleted after it is sent
 * successfully, and the loop stops at the first failure so the remaining events stay stored for a
 * later attempt.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.offline;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

/**
 * 离线上报策略
 */
public class OfflineEventReportStrategy extends EventReportStrategy {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void report(EventData eventData){
        // 直接执行上报，不使用该方法
    }

    @Override
    public boolean prepareData(EventData eventData) {
        // 准备数据
        while (eventData.getData()) {
            // 成功，获取下一条数据
            if (!reportData(eventData)) {
                // 失败，不获取下一条数据
                return false;
            }
            // 延迟1秒
            SystemClock.sleep(1000);
        }
        return true;
    }

    @Override
    protected void onReportSuccess(EventData eventData) {
        // 删除
        eventData.delete();
    }

    @Override
    protected void onReportFailure(EventData eventData) {
        // do nothing
    }

}
