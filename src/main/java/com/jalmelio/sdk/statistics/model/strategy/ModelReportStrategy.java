/*
 * Subclasses decide when to send; all send through reportData, which posts the entity's JSON with
 * the app id and URL key and blocks until the server answers.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.http.ApiRequest;
import com.jalmelio.sdk.statistics.model.http.ApiService;

/**
 * 模型数据上报策略
 */
public abstract class ModelReportStrategy {

    public abstract void report(ModelData data);

    /**
     * 上报当前模型数据的JSON，任何异常都视为失败
     */
    protected final boolean reportData(ModelData data) {
        boolean result = false;
        try {
            // execute runs on the calling thread, so this must not run on the main thread;
            // isSuccessful means a 2xx status, and the body is not read.
            result = ApiRequest.getInstance()
                    .create(ApiService.class)
                    .report(StatisticsConfig.getModelUrl(),
                            AppInfo.getEventAppid(),
                            AppInfo.getEventUrlKey(),
                            data.getModelEntity().getJson())
                    .execute()
                    .isSuccessful();
        } catch (Exception ignored) {
        }
        Logger.d("mx_statistics_model", "ModelReportStrategy.reportData() result: " + result);
        return result;
    }
}
