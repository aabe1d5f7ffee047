/*
 * Builds the payload for an SDK record log event, named sesdk_record_log, with event type -1. It
 * uses a different path from the other handlers: common properties come from EventJsonBuilder, and
 * device properties are copied, not merged with the event's detail. process attaches the object,
 * renames the event, clears its first-time flag and logs it.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkRecordTracker extends TrackEventHandler {

    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD;

    private JSONObject composeProperties(TrackEvent event) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("_type", "event");
            properties.put("_ts", event.getTrackTime());
            properties.put("_event_id", event.getUuid());
            properties.put("_event_type", -1);
            properties.put("_event_name", "sesdk_record_log");

            // Unlike the other trackers, composeEventData is not called; only EventJsonBuilder's
            // common properties are added.
            EventJsonBuilder.addCommonProperties(properties);

            JSONObject deviceProperties = EventJsonBuilder.buildDeviceProperties(event);
            // The copy replaces deviceProperties. The event's detail is not merged in, so only
            // device properties are checked for emptiness below.
            deviceProperties = EventJsonBuilder.copyJson(deviceProperties);
            if (!CheckUtil.isEmpty(deviceProperties)) {
                EventDataComposer.putProperties(properties, deviceProperties);
                EventJsonBuilder.addCustomProperties(properties, event);
            } else {
                properties.put("properties", "");
            }

        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return properties;
    }

    /**
     * Returns the mutated event, or null with the event unchanged when composing failed.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        JSONObject properties = composeProperties(event);
        if (CheckUtil.isEmpty(properties)) {
            return null;
        }
        event.setEventProperties(properties);
        event.setCustomEventName("sesdk_record_log");
        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logInfo("SE.TrackerEventSDKRecord", event.getEventProperties().toString());

        return event;
    }
}
