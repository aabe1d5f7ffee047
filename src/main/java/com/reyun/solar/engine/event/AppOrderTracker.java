/*
 * Turns an order event into its JSON payload and attaches it to the event. composeProperties
 * writes type "event", timestamp, id and event type 3, adds the shared event data, then the name
 * _appOrder. It also adds the device data merged with the event's detail. process stores the
 * object on the event, sets the name, clears the first-time flag and logs it. Each call works only
 * on the TrackEvent it is given; the class keeps no mutable state.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

final class AppOrderTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_APPLICATION_ORDER;

    /**
     * Exceptions are logged and reported with code 20001, and null is returned, so process drops
     * the event rather than send a partial object.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 3);

            EventDataComposer.composeEventData(properties, event);

            // Written after composeEventData, so with org.json's replace-on-put this name
            // overrides any _event_name that call may have put.
            properties.put("_event_name", "_appOrder");
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            // The merged result replaces deviceData, and only this merged object is checked for
            // emptiness below.
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // If nothing is left after the merge, "properties" is set to an empty string and no
            // custom properties are added.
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
                    "SELog.TrackerEventAppOrder",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the mutated input event, or null when composeProperties returned nothing. In that
     * case the event's properties, name and first-time flag are left as they were.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_appOrder");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventAppOrder", event.getEventProperties().toString());
        return event;
    }
}
