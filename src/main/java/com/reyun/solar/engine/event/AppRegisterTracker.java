/*
 * Builds and attaches the JSON payload for a registration event, named _appReg, with event type 3.
 * composeProperties layers the fixed keys, the shared event data, the name, and the device data
 * merged with the event's detail into one object. process then sets that object and the name on
 * the event, clears the first-time flag and logs the properties. All data flows through the
 * TrackEvent argument; nothing is cached in the handler.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONObject;

final class AppRegisterTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER;

    /**
     * Exceptions are logged with code 20001, and null is returned, so process drops the event
     * rather than send the object built so far.
     */
    private JSONObject composeProperties(TrackEvent event){
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", 3);

            EventDataComposer.composeEventData(properties, event);

            // Set after composeEventData, so org.json's overwriting put makes _appReg the value
            // that stays under _event_name.
            properties.put("_event_name", "_appReg");
            JSONObject deviceData = EventDataComposer.buildDeviceData(event);
            deviceData = EventDataComposer.mergeJson(deviceData, event.getEventDetail());
            // With empty merged data the payload gets "properties" as an empty string and no
            // custom properties.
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
                    "SELog.TrackerEventAppRegister",
                    "composeProperties()",
                    0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }

        return properties;
    }

    /**
     * Yields the mutated input event, or null when no properties were built. In that case the
     * event is not modified and the first-time flag is not cleared.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if(CheckUtil.isEmpty(properties))
            return null;

        event.setEventProperties(properties);
        event.setCustomEventName("_appReg");
        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerEventAppRegister", event.getEventProperties().toString());

        return event;
    }
}
