/*
 * Builds the upload form of an app install event and records the first activation time once.
 * composeProperties writes fixed keys, with _event_type 1, the shared event data and the device
 * data alone. process stores those properties and renames the event to _appInstall. Then, only
 * when no first_activation_time is cached and is_track_appinstall is still false, process sets
 * that flag, copies the capture time into the editing data kept on the SD card and saves it in
 * PrefsCache.
 */
package com.reyun.solar.engine.event;

import org.json.JSONException;
import org.json.JSONObject;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.payload.PrefsCache;
import com.reyun.solar.engine.payload.SdcardManager;
import com.reyun.solar.engine.util.CheckUtil;

public class TrackEventAppInstall extends TrackEventHandler {
    /**
     * 事件类型
     */
    private static final TrackEventType eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL;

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
            props.put("_event_type", 1);

            //[5]events_data
            EventDataComposer.composeEventData(props, event);

            //[6]event name
            props.put("_event_name", "_appInstall");

            //[7]properties
            JSONObject base_data = EventDataComposer.buildDeviceData(event);

            //设备数据为空时properties为空字符串
            if (CheckUtil.isNull(base_data)) {
                props.put("properties", "");
                return props;
            }

            //[8]properties
            EventDataComposer.putProperties(props, base_data);

            //[9]custom_properties
            EventDataComposer.addCustomProperties(props, event);


        } catch (JSONException e) {
            // A JSON failure is recorded with code 20001, logged, and null is returned, so process
            // also skips the activation bookkeeping.
            EventJsonBuilder.logRecordFromEvent(20001, e.toString(), event, "SE.TrackerEventAppInstall", "composeProperties()", 0);
            SolarEngine.getInstance().getLogger().logThrowable(e);
            return null;
        }
        return props;
    }

    @Override
    protected TrackEvent process(TrackEvent event) {

        //属性数据构建
        JSONObject properties = composeProperties(event);
        if (CheckUtil.isNull(properties)) {
            return null;
        }

        //设置属性
        event.setEventProperties(properties);

        //设置事件名称
        event.setCustomEventName("_appInstall");

        //设置第一次打开app标志位
        boolean isTrackAppinstall = PrefsCache.getBoolean("is_track_appinstall", false);
        // Both guards must pass. Once the flag is stored as true, or an activation time is cached,
        // later install events skip this whole block. The flag is written before the SD card step,
        // so a parse failure there does not cause a retry.
        if (CheckUtil.isEmpty(PrefsCache.getString("first_activation_time")) && !isTrackAppinstall) {
            PrefsCache.putBoolean("is_track_appinstall", true);

            //data_editing_content数据补齐
            String editingContent = SdcardManager.getInstance(SolarEngine.getInstance().getContext()).readEditingData();
            // The sdcard data gets the activation time only when it exists and parses.
            if (!CheckUtil.isEmpty(editingContent)){
                try {
                    JSONObject editingData = new JSONObject(editingContent);
                    // Example: a capture time of 1234 is stored as the string "1234" under
                    // firstActivationTime, the same text that is saved to PrefsCache below.
                    editingData.put("firstActivationTime", String.valueOf(event.getTrackTime()));

                    SdcardManager.getInstance(SolarEngine.getInstance().getContext()).writeEditingData(editingData.toString());

                } catch (JSONException e) {
                    // A parse or put failure is only logged. The SD card copy is left unwritten,
                    // and the prefs value is still saved below.
                    SolarEngine.getInstance().getLogger().logThrowable(e);
                }
            }

            //保存应用首次激活时间
            PrefsCache.putString("first_activation_time", String.valueOf(event.getTrackTime()));
        }

        EventDataComposer.clearFirstTimeFlag(event);

        SolarEngine.getInstance().getLogger().logDebug("SE.TrackerEventAppInstall", event.getEventProperties().toString());
        return event;
    }

}
