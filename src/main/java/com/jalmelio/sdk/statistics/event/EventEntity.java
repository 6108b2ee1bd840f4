/*
 * Wraps one Event together with the row id, report type and delay timestamp it is stored under in
 * the statistics table; the type constants are the values written to its type column.
 */
package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.Random;

/**
 * A holder to hold event entity
 */
public class EventEntity {

    public static final int TYPE_CACHE = 0;
    public static final int TYPE_OFFLINE = 1;
    public static final int TYPE_DELAY = 2;
    public static final int TYPE_INSTANT = -1;

    private int id;
    private int type;
    private long delayTime;
    private Event event;

    public EventEntity(Event event) {
        this.event = event;
    }

    /**
     * Rebuilds an entity from a stored row; delayTime stays 0 unless the caller sets it
     * afterwards.
     */
    public EventEntity(int id, int type, byte[] content) {
        this.id = id;
        this.type = type;
        this.event = new Event(content);
    }

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
        // Only TYPE_DELAY draws a new delay, so each such call reschedules the entity, while other
        // types keep whatever delayTime it already had.
        if (type == TYPE_DELAY) {
            setDelayTime(generateDelayTime());
        }
    }

    public int getType() {
        return type;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public byte[] serializeEvent() {
        return event.serialize();
    }

    public Event getEvent() {
        return event;
    }

    // Delay of at least one hour plus a random part of up to four hours
    private long generateDelayTime() {
        // The result is an absolute time in milliseconds: a random draw of 600000 gives now +
        // 4200000, and every result lies from now + 1 h up to just under now + 5 h.
        return 3600000 +
                new Random().nextInt(14400000) + System.currentTimeMillis();
    }
}
