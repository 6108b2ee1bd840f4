/*
 * Drains stored model data one entry at a time, blocking the calling thread.
 */
package com.jalmelio.sdk.statistics.model.strategy.impl;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

/**
 * 离线上报策略
 */
public class OfflineModelReportStrategy extends ModelReportStrategy {

    @Override
    public void report(ModelData data) {
        // 从第一条起逐条上报，成功则删除，失败则停止
        while (data.get(0) && reportData(data)) {
            data.delete();
            // 延迟1秒
            SystemClock.sleep(1000);
        }
    }
}
