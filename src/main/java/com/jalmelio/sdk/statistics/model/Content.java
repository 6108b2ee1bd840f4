/*
 * A subclass adds its fields, sets act and type, then calls report, which wraps the object in a
 * ModelEntity and sends it to ReportIntentService.
 */
package com.jalmelio.sdk.statistics.model;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.sdk.statistics.ReportIntentService;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.io.Serializable;

/**
 * 模型数据内容，子类的字段随之上报
 */
public class Content implements Serializable {

    private String act;
    private String type;

    public void setAct(String act) {
        this.act = act;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 交给 ReportIntentService 实时上报，失败时保存为离线数据
     */
    public void report() {
        Context context = StatisticsConfig.getContext();
        Intent intent = new Intent(context, ReportIntentService.class);
        intent.setAction(ReportIntentService.ACTION_REPORT_MODEL);
        // Device info is read here on the caller's thread, and every subclass field must be
        // Serializable for the extra to travel.
        intent.putExtra("model_data", new ModelEntity(this));
        context.startService(intent);
    }
}
