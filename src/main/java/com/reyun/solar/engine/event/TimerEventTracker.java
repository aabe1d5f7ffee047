/*
 * Builds the JSON payload for a timer event and attaches it to the event. It uses event type 4 and
 * takes _event_name from the event's own name. composeProperties adds the shared event data and
 * the device data merged with the event's detail. process stores the payload, clears the
 * first-time flag and logs it. Any exception while composing makes process return null.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

public class TimerEventTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT;

    /**
     * Any exception is reported with code 20001 and logged, and null is returned instead of the
     * partly built object.
     */
    private JSONObject composeProperties(TrackEvent event) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 4);
            EventDataComposer.composeEventData(properties, event);
            // This comes after composeEventData, so org.json's put makes the event's own name the
            // final _event_name.
            properties.put("_event_name", event.getCustomEventName());
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // Empty merged data gives "properties" an empty string and no custom properties.
            if(!CheckUtil.isEmpty(deviceData)){
                EventDataComposer.putProperties(properties,deviceData);
                EventDataComposer.addCustomProperties(properties,event);
            }else{
                properties.put("properties","");
            }
        } catch (Exception e) {
            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    event,
                    "SE.TrackerEventTimerEvent",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }
    /**
     * Returns the same event mutated, or null without changing it.
     */
    @Override
    protected TrackEvent process(TrackEvent event) {
        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName(event.getCustomEventName());
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SE.TrackerEventTimerEvent", event.getEventProperties().toString());
        return event;
    }
}
