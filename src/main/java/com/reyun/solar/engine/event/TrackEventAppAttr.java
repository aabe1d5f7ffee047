/*
 * Prepares an app attribution event for upload. composeProperties assembles fixed keys, with
 * _event_type 3, the shared event data and the device data merged with the event detail. process
 * stores the result on the event, renames it to _appAttr and clears the first-time flag. If
 * composing fails, process returns null and the event is dropped.
 */
package com.reyun.solar.engine.event;

import org.json.JSONException;
import org.json.JSONObject;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;

/**
 * 事件类型: 激活跟踪事件
 */
final class TrackEventAppAttr extends TrackEventHandler {
    /**
     * 事件类型
     */
    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APP_ATTR;

    /**
     * 事件属性
     */
    private JSONObject composeProperties(TrackEvent event) {
        JSONObject props = new JSONObject();
        try {
            //[1]type
            props.put("_type", "event");

            //[2]time
            props.put("_ts", event.getTrackTime());

            //[3]event_id
            props.put("_event_id", event.getUuid());

            //[4]event_type
            props.put("_event_type", 3);

            //[5]events_data
            EventDataComposer.composeEventData(props, event);

            //[6]event name
            props.put("_event_name", "_appAttr");

            //[7]properties
            JSONObject base_data = EventDataComposer.buildDeviceData(event);
            JSONObject eventDetail = event.getEventDetail();
            // Merging the event's detail object into the device data happens before the null
            // check, so a null result also skips the custom properties step through the early
            // return.
            base_data = EventDataComposer.mergeJson(base_data, eventDetail);

            //合并后的数据为空时properties为空字符串
            if (CheckUtil.isNull(base_data)) {
                props.put("properties", "");
                return props;
            }

            //[8]properties
            EventDataComposer.putProperties(props, base_data);

            //[9]custom_properties
            EventDataComposer.addCustomProperties(props, event);


        } catch (JSONException e) {
            // A JSON failure is recorded with code 20001 under the SE.TrackerEventAppAttr tag,
            // logged, and passed back to process as null.
            EventJsonBuilder.logRecordFromEvent(20001, e.toString(), event, "SE.TrackerEventAppAttr", "composeProperties()", 0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return props;
    }

    @Override
    protected TrackEvent process(TrackEvent event) {
        JSONObject properties = composeProperties(event);
        if (CheckUtil.isNull(properties)) {
            return null;
        }

        //设置属性
        event.setEventProperties(properties);

        //设置名称
        event.setCustomEventName("_appAttr");

        // Reached only after the properties were set, because the null case returned earlier.
        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logDebug("SE.TrackerEventAppAttr", event.getEventProperties().toString());
        return event;
    }

}
