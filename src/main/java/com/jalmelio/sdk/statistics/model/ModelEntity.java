/*
 * The Content constructor snapshots device info into a new Base; the no-argument one leaves base
 * and content null.
 */
package com.jalmelio.sdk.statistics.model;

import com.jalmelio.sdk.statistics.DeviceInfo;

import java.io.Serializable;

/**
 * 模型数据：设备基础信息与内容，以JSON上报
 * id、json、timestamp 为本地存储字段，不进入JSON
 */
public class ModelEntity implements Serializable {

    /**
     * transient also keeps these out of Java serialization, so an entity passed through an intent
     * arrives with id 0, json null and timestamp 0.
     */
    private transient int id;
    private transient String json;
    private transient long timestamp;

    private Base base;
    /**
     * Serialized with its runtime class, so a Content subclass keeps its own fields.
     */
    private Content content;

    public ModelEntity() {
    }

    public ModelEntity(Content content) {
        this.base = new Base();
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Base getBase() {
        return base;
    }

    /**
     * 设备基础信息
     */
    public static class Base implements Serializable {
        public String model;
        public String imei;
        public String androidid;
        public String display;
        public String install;
        public String manufacturer;
        public String androidsdk;
        public String locale;
        public String rominfo;
        /**
         * 1: 离线保存后上报
         */
        public int ic;

        /**
         * Package-private; every construction reads DeviceInfo anew, which needs
         * StatisticsConfig's context.
         */
        Base() {
            DeviceInfo info = new DeviceInfo();
            model = info.getModel();
            imei = info.getImei();
            androidid = info.getAndroidId();
            display = info.getDisplay();
            install = info.getInstall();
            manufacturer = info.getManufacturer();
            androidsdk = info.getAndroidSdk();
            locale = info.getLocale();
            rominfo = info.getRomInfo();
        }
    }
}
