/*
 * Plain data holder for one row of the event tables: the event JSON, id, state, two timestamps,
 * name and importance level. Fields are public and mutable, and the no-arg constructor leaves them
 * null or zero. toString labels itself EventInfo and prints every field, including the full event
 * JSON.
 */
package com.reyun.solar.engine.database;

public final class EventRecord extends AbstractEventRecord {
    /**
     * json 数据
     */
    public String eventData;

    /**
     * 事件id
     */
    public String eventId;

    /**
     * 事件状态
     */
    public int state;

    /**
     * 以毫秒为单位的当前时间
     */
    public long tms;

    /**
     * 事件时间
     */
    public long ts;

    /**
     * 事件名字
     */
    public String trackEventName;

    /**
     * 重要性级别
     */
    public int importanceLevel;

    /**
     * Argument order differs from the table's column order: eventData comes before eventId, and
     * tms before ts. Callers must match this order.
     */
    public EventRecord(String eventData, String eventId, int state, long tms, long ts, String trackEventName, int importanceLevel) {
        this.eventData = eventData;
        this.eventId = eventId;
        this.state = state;
        this.tms = tms;
        this.ts = ts;
        this.trackEventName = trackEventName;
        this.importanceLevel = importanceLevel;
    }

    public EventRecord() {
    }

    @Override
    public String toString() {
        return "EventInfo{" +
                "eventId='" + eventId + '\'' +
                ", eventData='" + eventData + '\'' +
                ", state=" + state +
                ", tms=" + tms +
                ", ts=" + ts +
                ", trackEventName='" + trackEventName + '\'' +
                ", importanceLevel=" + importanceLevel +
                '}';
    }
}
