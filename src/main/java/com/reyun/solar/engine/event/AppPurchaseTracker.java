/*
 * Produces the JSON payload for a purchase event, named _appPur, and attaches it to the event.
 * composeProperties adds the fixed keys with event type 3, then the shared event data, the name,
 * and device data merged with the event's detail. process installs the object on the event,
 * renames it, clears its first-time flag and logs it under the SE.TrackerEventAppPurchase tag. The
 * handler holds no mutable state of its own.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

public class AppPurchaseTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE;

    /**
     * On any exception this logs, reports code 20001 and returns null. It never returns a partial
     * object.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 3);

            EventDataComposer.composeEventData(properties, event);

            // Because org.json's put overwrites, setting the name after composeEventData makes
            // _appPur the final _event_name.
            properties.put("_event_name", "_appPur");
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // An empty merged object yields "properties" as an empty string, and
            // addCustomProperties is then not called.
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
                    "SE.TrackerEventAppPurchase",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * On success it returns the same event instance after mutating it. On a null result from
     * composeProperties it returns null before touching the event, so the first-time flag stays
     * set.
     */
    @Override
    public TrackEvent process(TrackEvent event) {
        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("_appPur");
        EventDataComposer.clearFirstTimeFlag(event);
        SolarEngine.getInstance().getLogger().logInfo("SE.TrackerEventAppPurchase", event.getEventProperties().toString());
        return event;
    }
}
