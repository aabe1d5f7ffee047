/*
 * Builds the JSON payload for an app start event, with event type 1 and name _appStart, and
 * attaches it to the event. Unlike the other event handlers here, it adds device data straight
 * from buildDeviceData, without merging the event's detail. process stores the object, renames the
 * event, clears its first-time flag and logs the properties. Only JSONException is caught, so any
 * other exception from the composing calls propagates out of process to its caller.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONException;
import org.json.JSONObject;

final class AppStartTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START;

    /**
     * On JSONException it reports a record with code 20001, logs the throwable and returns null,
     * so process returns null and leaves the event unchanged.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 1);

            EventDataComposer.composeEventData(properties, event);

            // Placed after composeEventData, so org.json's put replaces any _event_name that call
            // wrote.
            properties.put("_event_name", "_appStart");

            //添加common properties
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            // The event detail is never consulted here; an empty buildDeviceData result alone
            // makes "properties" an empty string and skips custom properties.
            if(!CheckUtil.isEmpty(deviceData)){
                EventDataComposer.putProperties(properties,deviceData);
                EventDataComposer.addCustomProperties(properties,event);
            }else{
                properties.put("properties","");
            }

        } catch (JSONException e) {
            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    event,
                    "SELog.TrackerEventAppStart",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the same event after mutation, or null if composeProperties failed.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_appStart");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventAppStart",event.getEventProperties().toString());
        return event;
    }
}
