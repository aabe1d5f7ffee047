/*
 * Builds a user-set payload from the event and attaches it. Unlike the event trackers, it writes
 * type "userset", a timestamp and _userset_type from the event's public property. It then adds the
 * shared event data and the event's track data as custom properties. No event id, event name or
 * device data is added. process stores the payload and logs it, leaving the event's name and
 * first-time flag untouched.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

final class UserSetTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_USER_SET;

    /**
     * Any exception is reported with code 20001 and logged, and null is returned.
     */
    private JSONObject composeProperties(TrackEvent event) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "userset");//更新信息
            properties.put("_ts", event.getTrackTime());
            properties.put("_userset_type", event.getPublicProperty());
            EventDataComposer.composeEventData(properties, event);

            JSONObject custom = event.getTrackEventData();

            // An empty track data object becomes an empty JSONObject under custom_properties, so
            // the key is always present on success.
            if(CheckUtil.isEmpty(custom)){
                properties.put("custom_properties", new JSONObject());
            }else{
                EventDataComposer.putCustomProperties(properties,custom);
            }

        } catch (Exception e) {

            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    event,
                    "SELog.TrackerEventUserSetEvent",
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
    protected TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);

        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventUserSetEvent",event.getEventProperties().toString());
        return event;
    }
}
