/*
 * Sends each ModelData as soon as it is reported. When reportData returns false, the data is saved
 * locally and a new NetworkCheckingReceiver is started, so the send can be retried once the
 * network is back.
 */
package com.jalmelio.sdk.statistics.model.strategy.impl;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

/**
 * 实时上报策略
 */
public class OnlineModelReportStrategy extends ModelReportStrategy {

    @Override
    public void report(ModelData data) {
        if (!reportData(data)) {
            // 上报失败，保存在本地，网络可用时上报
            data.save();
            new NetworkCheckingReceiver().start();
        }
    }
}
