package com.reyun.solar.engine.payload;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.reyun.solar.engine.EventManager;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.util.CheckUtil;

public final class EventJsonBuilder {

    public static void trackRecord(int recordType, String recordMessage, EventRecord eventRecord, String className, String functionName) {
        if (!SolarEngine.getInstance().getConfig().isRecordDisabled()) {
            EventJsonBuilder.enqueueRecord(buildRecordJson(recordType, recordMessage, eventRecord.trackEventName, eventRecord.eventId, eventRecord.ts, EventJsonBuilder.getLogCount(eventRecord), className, functionName, 0));
        }
    }

    /**
     * 深复制 json 对象
     */
    public static JSONObject copyJson(JSONObject srcJson) {
        JSONObject copyJson = new JSONObject();
        try {
            if (CheckUtil.isNull(srcJson))
                return null;

            Iterator<String> keys = srcJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copyJson.put(key, srcJson.get(key));
            }
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
        return copyJson;
    }

    /**
     * 公参
     */
    public static void addCommonProperties(JSONObject jsonObject) {
        try {
            jsonObject.put("_appkey", "YOUR_APP_KEY");
            jsonObject.put("_tenant_id", "YOUR_TENANT_ID");
            jsonObject.put("_source_type", "sdk");
            jsonObject.put("_account_id", SolarEngine.getInstance().getUserInfo().getAccountId());
            jsonObject.put("_visitor_id", SolarEngine.getInstance().getUserInfo().getVisitorId().replace("\u0001", ""));
            jsonObject.put("_session_id", SolarEngine.getInstance().getSessionId());
            jsonObject.put("_uuid", SolarEngine.getInstance().getDeviceState().loadUuid());
            if (!SolarEngine.getInstance().getConfig().isAndroidIdDisabled()) {
                jsonObject.put("_android_id", PrefsCache.getString("android_id"));
            }
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
            return;
        }

        try {
            Map<Object, Object> distinctIdMap = DeviceInfoUtil.getDistinctIdMap();
            String distinctId = (String) distinctIdMap.get("distinctId");
            int distinctIdType = (int) distinctIdMap.get("distinctIdType");
            if (CheckUtil.isNotEmpty(distinctId)) {
                jsonObject.put("_distinct_id", distinctId.trim());
                jsonObject.put("_distinct_id_type", distinctIdType);
            }
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }

        try {
            jsonObject.put("_package_type", 1);
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static void logRecordFromEvent(int recordType, String recordMessage, TrackEvent trackEvent, String className, String functionName, int retry) {

        try {
            if (SolarEngine.getInstance().getConfig().isRecordDisabled()) {
                return;
            }

            JSONObject masterRecordJson = buildRecordJson(recordType, recordMessage,
                    CheckUtil.isNotNull(trackEvent) ? trackEvent.getCustomEventName() : "",
                    CheckUtil.isNotNull(trackEvent) ? trackEvent.getUuid() : "",
                    CheckUtil.isNotNull(trackEvent) ? trackEvent.getTrackTime() : -1L,
                    CheckUtil.isNotNull(trackEvent) ? trackEvent.getPriority() : -1,
                    className, functionName, retry);
            enqueueRecord(masterRecordJson);
        } catch (Exception ex) {
            SolarEngine.getInstance().getLogger().logException(ex);
        }
    }

    /**
     * 构造log属性
     */
    public static JSONObject buildRecordJson(int recordType, String recordMessage, String eventName, String eventId, long eventTime, int logCount, String className, String functionName, int retry) {
        JSONObject recordJson = new JSONObject();
        try {
            recordJson.put("user_appkey", SolarEngine.getInstance().getAppKey());
            recordJson.put("record_type", recordType);
            recordJson.put("record_msg", recordMessage);
            recordJson.put("event_name", eventName);
            recordJson.put("event_id", eventId);
            recordJson.put("event_time", eventTime);
            recordJson.put("log_count", logCount);
            recordJson.put("class_name", className);
            recordJson.put("function_name", functionName);
            recordJson.put("install_insert", PrefsCache.getBoolean("install_insert", false));
            recordJson.put("install_send", PrefsCache.getBoolean("install_send", false));
            recordJson.put("install_state", PrefsCache.getInt("install_state", 0));
            recordJson.put("install_state", PrefsCache.getInt("install_state", 0));
            recordJson.put("retry", retry);
        } catch (JSONException ignored) {
        }

        return recordJson;
    }

    public static int getLogCount(EventRecord eventRecord) {
        int logCount = -1;
        try {
            JSONObject eventPayload = new JSONObject(eventRecord.eventData);
            JSONObject propertiesJson = eventPayload.optJSONObject("properties");
            if (CheckUtil.isNotNull(propertiesJson)) {
                logCount = propertiesJson.optInt("_log_count");
            }
        } catch (JSONException ignored) {
        }

        return logCount;
    }

    /**
     * 设备属性
     */
    public static JSONObject buildDeviceProperties(TrackEvent event) {
        Context context = SolarEngine.getInstance().getContext();
        JSONObject deviceProperties = new JSONObject();
        try {
            deviceProperties.put("_language", DeviceInfoUtil.getLanguage());
            deviceProperties.put("_time_zone", DeviceInfoUtil.getTimeZone());
            deviceProperties.put("_log_count", event.getPriority());
            deviceProperties.put("_manufacturer", PrefsCache.getString("manufacturer"));
            deviceProperties.put("_platform", 1);
            deviceProperties.put("_os_version", PrefsCache.getString("os_version"));
            deviceProperties.put("_screen_height", DeviceInfoUtil.getScreenHeight(context));
            deviceProperties.put("_screen_width", DeviceInfoUtil.getScreenWidth(context));
            deviceProperties.put("_density", DeviceInfoUtil.getDensity(context));
            deviceProperties.put("_device_model", PrefsCache.getString("device_modle"));
            deviceProperties.put("_device_type", DeviceInfoUtil.isTablet(context) ? 2 : 1);
            deviceProperties.put("_network_type", NetworkTypeUtil.getNetworkType(context));
            deviceProperties.put("_app_version", DeviceInfoUtil.getVersionName(context));
            deviceProperties.put("_app_version_code", String.valueOf(DeviceInfoUtil.getVersionCode(context)));
            deviceProperties.put("_package_name", DeviceInfoUtil.getPackageName(context));
            deviceProperties.put("_app_name", DeviceInfoUtil.getAppName(context));
            deviceProperties.put("_lib", 1);
            deviceProperties.put("_lib_version", "1.2.3.2");
            deviceProperties.put("_is_first_time", PrefsCache.getBoolean(event.getCustomEventName(), true));
            deviceProperties.put("_is_first_day", PrefsCache.getBoolean("is_frist_day", true));
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }

        return deviceProperties;
    }


    public static void enqueueRecord(JSONObject recordJson) {
        if (SolarEngine.getInstance().getConfig().isRecordDisabled()) {
            return;
        }
        if (CheckUtil.isNotNull(recordJson)) {
            EventManager.getInstance().addEvent(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD, "sesdk_record_log", null, null, recordJson));
        }
    }

    public static void addCustomProperties(JSONObject properties, TrackEvent event) {
        JSONObject customEventProperties = new JSONObject();
        try {
            JSONObject customData = event.getCustomData();
            if (CheckUtil.isNotNull(customData)) {
                EventDataComposer.copyAllKeys(customData, customEventProperties);
            }
            properties.put("custom_properties", customEventProperties);
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }
}
