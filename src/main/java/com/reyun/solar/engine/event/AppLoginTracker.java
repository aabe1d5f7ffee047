/*
 * Builds the JSON payload for a login event and attaches it to the event. composeProperties fills
 * the fixed keys (type "event", timestamp, id, event type 3), then the shared event data, the name
 * _appLogin, and device data merged with the event's detail. process stores that object on the
 * event, renames the event, clears its first-time flag and logs the result. No state is kept
 * between calls; everything lives on the TrackEvent passed in.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

final class AppLoginTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN;

    /**
     * Any exception is logged and reported with code 20001, and null is returned, so process drops
     * the event rather than send a partly filled object.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 3);

            EventDataComposer.composeEventData(properties, event);

            // This put comes after composeEventData, and org.json's put replaces an existing key,
            // so _appLogin wins over any _event_name that call wrote.
            properties.put("_event_name", "_appLogin");
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // When the merged device data is empty, "properties" becomes an empty string and
            // addCustomProperties is skipped, so the payload carries no custom properties.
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
                    "SELog.TrackerEventAppLogin",
                    "composeProperties()",
                    0);

            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }

        return properties;
    }

    /**
     * Returns the same event object, mutated, or null when composeProperties gave nothing. On that
     * null path the event keeps its old properties and name, and its first-time flag is not
     * cleared.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties))
            return null;

        event.setEventProperties(properties);
        event.setCustomEventName("_appLogin");
        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventAppLogin",event.getEventProperties().toString());

        return event;
    }
}
