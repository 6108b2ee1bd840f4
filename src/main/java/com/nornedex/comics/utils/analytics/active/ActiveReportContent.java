/*
 * Builds an activity report with act "active" and type "base". At construction it records the
 * current time, the system display build string and the ROM version, then sends them through the
 * inherited report().
 */
package com.nornedex.comics.utils.analytics.active;

import android.os.Build;

import com.nornedex.comics.utils.DeviceUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.sdk.statistics.model.Content;

public class ActiveReportContent extends Content {

    private String osbuild = "";
    private String osbuildshanzai = "";
    private long timestamp;

    public ActiveReportContent() {
        super();
        setAct("active");
        setType("base");
        timestamp = System.currentTimeMillis();
        osbuild = Build.DISPLAY;
        osbuildshanzai = DeviceUtils.getSystemRomVersion();
    }

    public void reportBaseActive() {
        Analytics.onEvent("Trace_Active_MLY");
        report();
    }
}
