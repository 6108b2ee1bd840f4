/*
 * Each event fills one content entry in list order, and the base block is read from DeviceInfo
 * when getPbData runs, not when the events were recorded.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.util.List;

/**
 * A batch of events with the device's base information, in the ReportProto.Data protobuf form.
 */
public class Data {
    private List<Event> events;

    public Data(List<Event> events) {
        this.events = events;
    }

    public ReportProto.Data getPbData() {
        ReportProto.Data data = new ReportProto.Data();
        // Sized to the list, so an empty list gives an empty content array with the base still
        // filled.
        data.content = new ReportProto.Content[events.size()];
        for (int i = 0; i < events.size(); i++) {
            data.content[i] = events.get(i).getPbContent();
        }
        // DeviceInfo reads StatisticsConfig's context when built, so that context must be set.
        DeviceInfo info = new DeviceInfo();
        ReportProto.Base base = new ReportProto.Base();
        base.model = info.getModel();
        base.imei = info.getImei();
        base.androidid = info.getAndroidId();
        base.display = info.getDisplay();
        base.install = info.getInstall();
        base.manufacturer = info.getManufacturer();
        base.androidsdk = info.getAndroidSdk();
        base.locale = info.getLocale();
        base.rominfo = info.getRomInfo();
        data.base = base;
        return data;
    }
}
