/*
 * Produces the JSON payload for a click event, named _applicationClick, and attaches it to the
 * event. Its event type follows the event state: 3 for state 1, and 2 for any other value.
 * composeProperties adds the fixed keys, the shared event data, the name, and the device data
 * merged with the event's detail. process sets the object and name, clears the first-time flag and
 * logs it. Only JSONException is handled, so other exceptions reach process's caller.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONException;
import org.json.JSONObject;

class ApplicationClickTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK;

    /**
     * If a JSONException occurs, it reports code 20001, logs the throwable and returns null.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            // Example: state 2 gives _event_type 2, and only state 1 gives 3.
            if(event.getState() == 1)
                properties.put("_event_type", 3);
            else
                properties.put("_event_type", 2);

            EventDataComposer.composeEventData(properties, event);

            properties.put("_event_name", "_applicationClick");
            //添加common properties
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // An empty merged object makes "properties" an empty string, and custom properties are
            // not added.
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
                    "SELog.TrackerEventApplicationClick",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the input event after mutation, or null without changing it when composeProperties
     * returned nothing.
     */
    @Override
    protected TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_applicationClick");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventApplicationClick",event.getEventProperties().toString());
        return event;
    }
}
