/*
 * Produces the JSON payload for a diversion service event, with event type 2 and name
 * _diversion_service, and attaches it to the event. composeProperties adds the fixed keys, the
 * shared event data, the name, and device data merged with the event's detail. process sets that
 * object and the name on the event, clears the first-time flag and logs the properties. Any
 * exception during composing is caught.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

class DiversionServiceTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_DIVERSION_SERVICE;

    /**
     * Any exception is reported with code 20001 and logged, and null is returned, so process drops
     * the event rather than sending a partial object.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 2);
            EventDataComposer.composeEventData(properties, event);
            // Written after composeEventData, so org.json's replace-on-put keeps this value as the
            // final _event_name.
            properties.put("_event_name", "_diversion_service");
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // If the merged data is empty, "properties" becomes an empty string and custom
            // properties are skipped.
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
                    "SELog.TrackerEventDiversionService",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the mutated input event, or null before any change when composeProperties gave
     * nothing.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_diversion_service");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventDiversionService", event.getEventProperties().toString());
        return event;
    }
}
