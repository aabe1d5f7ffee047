/*
 * Builds the upload form of an app crash event. composeProperties assembles fixed keys, with
 * _event_type 2, the shared event data and the device data merged with the event detail. process
 * renames the event to _appCrash, stores the composed properties, clears the first-time flag and
 * logs the result. process does not check the composed properties for null.
 */
package com.reyun.solar.engine.event;

import org.json.JSONException;
import org.json.JSONObject;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.CheckUtil;

/**
 * 事件类型: 崩溃事件
 */
public final class TrackEventAppCrash extends TrackEventHandler {
    /**
     * 事件类型
     */
    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APP_CRASH;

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
            props.put("_event_type", 2);

            //[5]events_data
            EventDataComposer.composeEventData(props, event);

            //[6]event name
            props.put("_event_name", "_appCrash");

            JSONObject base_data = EventDataComposer.buildDeviceData(event);
            JSONObject eventDetail = event.getEventDetail();
            // The merged object decides the early return below, which also skips the custom
            // properties step.
            base_data = EventDataComposer.mergeJson(base_data, eventDetail);

            //合并后的数据为空时properties为空字符串
            if (CheckUtil.isNull(base_data)) {
                props.put("properties", "");
                return props;
            }

            //[7]properties
            EventDataComposer.putProperties(props, base_data);


            //[8]custom_properties
            EventDataComposer.addCustomProperties(props, event);


        } catch (JSONException e) {
            // On a JSON failure the error is recorded with code 20001 and logged. The object built
            // up to that point is still returned rather than null.
            EventJsonBuilder.logRecordFromEvent(20001, e.toString(), event, "SELog.TrackEventAppCrash", "composeProperties()", 0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
        }
        return props;

    }

    /**
     * The name is set before composing, so the event already carries _appCrash while its
     * properties are built.
     */
    @Override
    public TrackEvent process(TrackEvent event) {

        //设置名称
        event.setCustomEventName("_appCrash");

        //设置属性
        event.setEventProperties(composeProperties(event));

        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logDebug("SELog.TrackEventAppCrash", event.getEventProperties().toString());
        return event;
    }

}
