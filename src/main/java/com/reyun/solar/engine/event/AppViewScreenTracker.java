/*
 * Builds the JSON payload for a screen view event, named _appViewScreen, and attaches it to the
 * event. The event type depends on the event's state: 3 when the state is 1, otherwise 2. After
 * that come the shared event data, the name, and device data merged with the event's detail.
 * process stores the object, renames the event, clears its first-time flag and logs it. Only
 * JSONException is caught inside composeProperties.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONException;
import org.json.JSONObject;

final class AppViewScreenTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN;

    /**
     * On JSONException it records code 20001 and logs the throwable, then returns null. Other
     * exception types are not caught here and leave through process.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            // Any state other than exactly 1 gives type 2. For example, state 0 gives type 2, and
            // state 1 gives type 3.
            if(event.getState() == 1)
                properties.put("_event_type", 3);
            else
                properties.put("_event_type", 2);

            EventDataComposer.composeEventData(properties, event);

            properties.put("_event_name", "_appViewScreen");
            //添加common properties
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // When merged device data is empty, "properties" is an empty string and no custom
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
                    "SE.TrackerEventAppViewScreen",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the mutated event, or null, leaving the event untouched, when no properties were
     * produced.
     */
    @Override
    protected TrackEvent process(TrackEvent event) {
        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties))
            return null;
        event.setEventProperties(properties);
        event.setCustomEventName("_appViewScreen");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SE.TrackerEventAppViewScreen",event.getEventProperties().toString());
        return event;
    }
}
