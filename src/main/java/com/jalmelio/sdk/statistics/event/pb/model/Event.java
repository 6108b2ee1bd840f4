/*
 * Event models one analytics event: an id, an ordered string map of attributes and context fields
 * for timestamp, network, IP, version name, version code and child. Events are built in one of two
 * ways. A new event stamps the current time and pulls its context from AppInfo and DeviceInfo. A
 * stored event is rebuilt from ReportProto.Content bytes. getPbContent converts the fields back
 * into that nano-protobuf message, and serialize turns it into bytes, so an event can round-trip
 * through storage.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Event implements Serializable {
    private String eventId;
    private LinkedHashMap<String, String> map;
    private String timestamp;
    private String net;
    private String ipaddr;
    private String ver;
    private String child;
    private String vcode;

    /**
     * The timestamp is wall-clock milliseconds written as a decimal string, so 1500 ms becomes
     * "1500". The caller's map is kept by reference, and later edits to it show up when the event
     * is serialized.
     */
    public Event(String eventId, LinkedHashMap<String, String> map) {
        this.eventId = eventId;
        this.map = map;
        this.timestamp = String.valueOf(System.currentTimeMillis());
        collectInfo(new AppInfo(), new DeviceInfo());
    }

    /**
     * A parse failure is rethrown as an unchecked IllegalArgumentException. Map entries are
     * re-inserted in wire order; if a key repeats, the later value wins but the key keeps its
     * first position.
     */
    public Event(byte[] data) {
        ReportProto.Content protoContent = null;
        try {
            protoContent = ReportProto.Content.parseFrom(data);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalArgumentException("Cannot parse event data", e);
        }

        this.eventId = protoContent.eventid;
        this.timestamp = protoContent.timestamp;
        this.net = protoContent.net;
        this.ipaddr = protoContent.ipaddr;
        this.ver = protoContent.ver;
        this.child = protoContent.child;
        this.vcode = protoContent.vcode;

        LinkedHashMap<String, String> retMap = new LinkedHashMap<String, String>();
        for(ReportProto.Content.MapEntry entry : protoContent.map){
            retMap.put(entry.key, entry.value);
        }
        this.map = retMap;
    }

    /**
     * This overwrites all five context fields. net holds the name() of the network state value,
     * not a display label.
     */
    public void collectInfo(AppInfo appInfo, DeviceInfo deviceInfo) {
        this.net = deviceInfo.getNetState().name();
        this.ipaddr = deviceInfo.getIPAddress();
        this.ver = appInfo.getVersionName();
        this.vcode = appInfo.getVersionCode();
        this.child = appInfo.getChild();
    }

    /**
     * Every field and map key and value goes through clean, so the message never carries null
     * strings; a missing field is sent as "".
     */
    public ReportProto.Content getPbContent() {
        ReportProto.Content protoContent = new ReportProto.Content();
        protoContent.eventid = clean(eventId);
        protoContent.timestamp = clean(timestamp);
        protoContent. net = clean(net);
        protoContent. ipaddr = clean(ipaddr);
        protoContent. ver = clean(ver);
        protoContent. child = clean(child);
        protoContent. vcode = clean(vcode);

        // The array length equals map.size(), and i fills it in the LinkedHashMap's insertion
        // order, so entry order on the wire matches the order attributes were added.
        ReportProto.Content.MapEntry[]  entrys = new ReportProto.Content.MapEntry[map.size()];
        int i = 0;
        for(String key : map.keySet()){
            ReportProto.Content.MapEntry entry = new ReportProto.Content.MapEntry();
            entry.key = clean(key);
            entry.value = clean(map.get(key));
            entrys[i++] = entry;
        }

        protoContent.map = entrys;

        return protoContent;
    }

    public byte[] serialize(){
        return MessageNano.toByteArray(getPbContent());
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    private String clean(String str){
        return str == null ? "" : str;
    }
}
