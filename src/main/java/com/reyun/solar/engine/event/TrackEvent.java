/*
 * Holds one tracked event from capture to upload. The constructor stamps the capture time, a
 * random UUID and a send priority. A type-specific TrackEventHandler then fills the event
 * properties and rewrites the name through the setters. Reporters read the type, name, properties,
 * UUID and time to either hand the event to a background thread or store it. Equality and hashing
 * use only the type, capture time and UUID, so two separately built events with the same content
 * are still distinct.
 */
package com.reyun.solar.engine.event;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

import com.reyun.solar.engine.AttributionManager;
import com.reyun.solar.engine.util.CheckUtil;

/**
 * 事件
 */
public final class TrackEvent implements Serializable {
    private TrackEventType eventType;               //事件类型

    private String customEventName;                 //自定义事件名

    private JSONObject eventProperties;             //事件属性

    private JSONObject customData;                  //自定义数据

    private long trackTime;                         //事件被采集的时间

    private String uuid;                            //uuid

    private JSONObject eventDetail;                 //事件信息

    private JSONObject trackEventData;

    private JSONObject publicProperty;

    private String appVersion;

    private String appKey;

    private int status;

    private String trackChannel;

    private String appChannel;

    private int priority;

    /**
     * 0 unless set; the delete event carries its count here.
     */
    private int state = 0;

    public TrackEvent(TrackEventType eventType, String customEventName,
                      JSONObject properties,
                      JSONObject eventDetail,
                      JSONObject customData) {

        this.eventType = eventType;
        this.customEventName = customEventName;
        this.eventProperties = properties;
        this.customData = customData;
        // Capture time is taken once, in milliseconds. The handlers later reuse it as _ts, and the
        // database stores it as the event creation time, instead of reading the clock again.
        this.trackTime = System.currentTimeMillis();

        //uuid
        this.uuid = UUID.randomUUID().toString();

        this.eventDetail = eventDetail;
        // Priority 0 is forced in two cases: a custom event named exactly sdkRCRequestCost, and
        // any SDK record event with a non-empty name. Every other event takes its priority from
        // AttributionManager by type, including a custom event with any other name.
        if (CheckUtil.isNotEmpty(customEventName)
                && eventType == TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT
                && customEventName.equals("sdkRCRequestCost")) {
            priority = 0;

        } else if (CheckUtil.isNotEmpty(customEventName)
                && eventType == TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD) {
            priority = 0;

        } else {
            priority = AttributionManager.getInstance().getEventPriority(eventType);
        }
    }

    //设置事件名
    public void setCustomEventName(String eventName) {
        this.customEventName = eventName;
    }

    //获取自定义数据
    public JSONObject getCustomData() {
        return customData;
    }

    //设置status
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The label trackEventData prints eventProperties, not the trackEventData field.
        return "TrackEvent{" +
                "trackEventType=" + eventType +
                ", customEventName='" + customEventName + '\'' +
                ", customData=" + customData +
                ", trackTime=" + trackTime +
                ", uuid='" + uuid + '\'' +
                ", trackEventData=" + eventProperties +
                ", publicProperty=" + publicProperty +
                '}';
    }

    public String getCustomEventName() {
        return customEventName;
    }

    public JSONObject getTrackEventData() {
        return trackEventData;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTrackTime() {
        return trackTime;
    }

    public TrackEventType getEventType() {
        return eventType;
    }

    public JSONObject getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(JSONObject eventProperties) {
        this.eventProperties = eventProperties;
    }

    public String getTrackChannel() {

        return trackChannel;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getState() {
        return state;
    }

    public int getPriority() {
        return priority;
    }

    public void setState(int state) {
        this.state = state;
    }

    public JSONObject getPublicProperty() {
        return publicProperty;
    }

    public JSONObject getEventDetail() {
        return eventDetail;

    }

    /**
     * Returns the argument as a TrackEvent, or null in two cases: when CheckUtil.isNull flags it,
     * or when the cast fails, since the ClassCastException from a foreign type is caught here.
     */
    public static TrackEvent fromObject(Object object) {
        if (CheckUtil.isNull(object)) {
            return null;
        }

        TrackEvent event = null;
        try {
            event = (TrackEvent) object;

        } catch (Exception e) {
            event = null;
        }
        return event;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * Two events are equal only when both are of class TrackEvent and share trackTime, eventType
     * and uuid. uuid is never null here because the constructor always sets it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (TrackEvent.class != obj.getClass()) {
            return false;
        }

        final TrackEvent sdkEvent = (TrackEvent) obj;
        if ((this.trackTime != sdkEvent.trackTime) || (this.eventType != sdkEvent.eventType)) {
            return false;
        }

        return this.uuid.equals(sdkEvent.uuid);
    }


    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal events always land in the
        // same hash bucket.
        return CheckUtil.hash(this.eventType, this.trackTime, this.uuid);
    }
}
