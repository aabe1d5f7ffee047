/*
 * Builds the JSON payload for a caller-named event and attaches it to the event. The event's own
 * name is used as _event_name. composeProperties then adds the shared event data and the device
 * data merged with the event's detail. process stores the payload, clears the first-time flag and
 * logs it. Any exception while composing, including one from reading the name, makes process
 * return null.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

final class CustomEventTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT;

    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            // The name sdkRCRequestCost gets type -1, and any other name, such as "level_up", gets
            // 4. A null name makes equals throw NullPointerException, which the catch below
            // reports with code 20001, so the event is dropped.
            if (event.getCustomEventName().equals("sdkRCRequestCost"))
                properties.put("_event_type", -1);
            else
                properties.put("_event_type", 4);
            EventDataComposer.composeEventData(properties, event);
            // Placed after composeEventData, so with org.json's overwriting put the event's own
            // name is the final _event_name.
            properties.put("_event_name", event.getCustomEventName());
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // Empty merged data leaves "properties" as an empty string and skips custom
            // properties.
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
                    "SELog.TrackerEventCustomEvent",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }
    /**
     * Returns the mutated event, or null with the event unchanged when composing failed.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName(event.getCustomEventName());
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventCustomEvent", event.getEventProperties().toString());
        return event;
    }
}
