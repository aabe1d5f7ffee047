/*
 * Builds the JSON payload for a delete event, with event type -1 and name _delete, and attaches it
 * to the event. Device data comes only from buildDeviceData; the event's detail is not merged in.
 * process stores the object, renames the event, clears its first-time flag and logs it. Only
 * JSONException is caught while composing; other exceptions propagate to process's caller.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_DELETE;

    /**
     * On JSONException it records code 20001, logs the throwable and returns null, so process
     * returns null.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", -1);

            EventDataComposer.composeEventData(properties, event);
            // Set after composeEventData, so org.json's put makes _delete override any _event_name
            // that call wrote.
            properties.put("_event_name", "_delete");

            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            // An empty buildDeviceData result makes "properties" an empty string, and no custom
            // properties are added.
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
                    "SELog.TrackerEventDelete",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the same event mutated, or null with the event untouched.
     */
    @Override
    protected TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_delete");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventDelete",event.getEventProperties().toString());
        return event;
    }
}
