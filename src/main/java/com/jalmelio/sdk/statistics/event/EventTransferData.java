/*
 * Turns the entities held by an EventData into one report payload. Their events are wrapped into a
 * protobuf Data message, which is prefixed with a three-byte header.
 */
package com.jalmelio.sdk.statistics.event;

import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;
import com.jalmelio.sdk.statistics.event.pb.model.Data;
import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventTransferData {

    private ReportProto.Data mData;
    private byte mVersion = 3;
    private byte mSerializeType = (byte) 29;
    private byte mDataType;

    /**
     * The header's data type comes from the first entity alone, so the list must not be empty;
     * TYPE_INSTANT (-1) is sent as TYPE_CACHE (0).
     */
    public EventTransferData(EventData eventData) {
        List<EventEntity> entities = eventData.getEntities();
        List<Event> events = new ArrayList<>();
        for (EventEntity entity : entities) {
            events.add(entity.getEvent());
        }
        Data data = new Data(events);
        mData = data.getPbData();
        mDataType = (byte) entities.get(0).getType();
        if (mDataType == EventEntity.TYPE_INSTANT) {
            mDataType = (byte) EventEntity.TYPE_CACHE;
        }
    }

    public byte[] serialize() {
        byte[] resultArray;
        // The output is the header followed by the message bytes: a 100-byte message gives a
        // 103-byte array with the message starting at index 3.
        byte[] pbDataArray = MessageNano.toByteArray(mData);
        // three header bytes: version, serialize type, data type
        resultArray = new byte[pbDataArray.length + 3];
        resultArray[0] = mVersion;
        resultArray[1] = mSerializeType;
        resultArray[2] = mDataType;

        System.arraycopy(pbDataArray, 0, resultArray, 3, pbDataArray.length);
        return resultArray;
    }
}
