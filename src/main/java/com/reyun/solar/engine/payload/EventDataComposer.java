package com.reyun.solar.engine.payload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.reyun.solar.engine.PresetEventRegistry;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.model.PresetEvent;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.util.CheckUtil;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventDataComposer {

    public static void composeEventData(JSONObject payload, TrackEvent trackEvent) {
        try {
            SolarEngine sdk = SolarEngine.getInstance();
            boolean isRequestCostEvent =
                    trackEvent.getEventType() == TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT
                            && trackEvent.getCustomEventName().equals("sdkRCRequestCost");
            if (isRequestCostEvent) {
                payload.put("_appkey", "INTERNAL_APP_KEY_PLACEHOLDER");
            } else {
                boolean isDeleteEvent =
                        trackEvent.getEventType() == TrackEventType.TRACK_EVENT_TYPE_DELETE
                                && trackEvent.getCustomEventName().equals("_delete");
                if (isDeleteEvent) {
                    payload.put("_appkey", "INTERNAL_APP_KEY_PLACEHOLDER");
                } else {
                    payload.put("_appkey", sdk.getAppKey());
                }
            }
            payload.put("_source_type", "sdk");
            payload.put("_account_id", sdk.getUserInfo().getAccountId());
            payload.put("_visitor_id", sdk.getUserInfo().getVisitorId().replace("\u0001", ""));
            payload.put("_session_id", sdk.getSessionId());
            payload.put("_uuid", sdk.getDeviceState().loadUuid());
            if (!sdk.getDeviceState().isAdTrackingLimited()) {
                String gaid = PrefsCache.getStringCached("adid", "");
                if (CheckUtil.isNotEmpty(gaid)) {
                    payload.put("_gaid", gaid);
                }
                String androidId = PrefsCache.getString("android_id");
                if (CheckUtil.isNotEmpty(androidId)) {
                    payload.put("_android_id", androidId);
                }
            }
            payload.put("_ua", PrefsCache.getString("ua"));
            try {
                Map<Object, Object> result = DeviceInfoUtil.getDistinctIdMap();
                String distinctId = (String) result.get("distinctId");
                int distinctIdType = (Integer) result.get("distinctIdType");
                if (CheckUtil.isNotEmpty(distinctId)) {
                    payload.put("_distinct_id", distinctId.trim());
                    payload.put("_distinct_id_type", distinctIdType);
                }
            } catch (Exception e) {
                EventJsonBuilder.logRecordFromEvent(
                        20005,
                        e.toString(),
                        trackEvent,
                        "SELog.TrackEventUtil",
                        "composeEventData()",
                        0);
                sdk.getLogger().logException(e);
            }

            if (isRequestCostEvent) {
                payload.put("_tenant_id", "INTERNAL_TENANT_ID_PLACEHOLDER");
            } else {
                payload.put("_tenant_id", sdk.getTenantId());
            }
            payload.put("_build_id", String.valueOf(Build.ID));
            payload.put("_out", trackEvent.getTrackTime());
            payload.put("_upt", DeviceInfoUtil.getBootTime());
            payload.put("_package_type", 1);
        } catch (JSONException e) {
            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    trackEvent,
                    "SELog.TrackEventUtil",
                    "composeEventData()",
                    0);
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static JSONObject mergeJson(JSONObject jsonObject1, JSONObject jsonObject2) {
        JSONObject mergedObject = new JSONObject();
        try {
            if (CheckUtil.isNull(jsonObject1) && CheckUtil.isNull(jsonObject2)) {
                return null;
            }

            if (!CheckUtil.isNull(jsonObject1)) {
                Iterator<String> keys = jsonObject1.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject1.get(key);
                    mergedObject.put(key, value);
                }
            }

            if (!CheckUtil.isNull(jsonObject2)) {
                Iterator<String> keys = jsonObject2.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject2.get(key);
                    mergedObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
        return mergedObject;
    }

    public static void copyAllKeys(JSONObject source, JSONObject target) {
        if (CheckUtil.isNull(source)) {
            return;
        }
        try {
            Iterator<String> iterator = source.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static JSONObject buildDeviceData(TrackEvent event) {
        SolarEngine engine = SolarEngine.getInstance();
        Context context = engine.getContext();
        JSONObject output = new JSONObject();
        try {
            output.put("_language", DeviceInfoUtil.getLanguage());
            output.put("_time_zone", DeviceInfoUtil.getTimeZone());
            output.put("_log_count", event.getPriority());
            output.put("_manufacturer", PrefsCache.getString("manufacturer"));
            output.put("_platform", 1);
            output.put("_os_version", PrefsCache.getString("os_version"));
            output.put("_screen_height", DeviceInfoUtil.getScreenHeight(context));
            output.put("_screen_width", DeviceInfoUtil.getScreenWidth(context));
            output.put("_density", DeviceInfoUtil.getDensity(context));
            output.put("_device_model", PrefsCache.getString("device_modle"));
            int deviceType = DeviceInfoUtil.isTablet(context) ? 2 : 1;
            output.put("_device_type", deviceType);
            output.put("_network_type", NetworkTypeUtil.getNetworkType(context));
            output.put("_app_version", DeviceInfoUtil.getVersionName(context));
            output.put("_app_version_code", String.valueOf(DeviceInfoUtil.getVersionCode(context)));
            output.put("_package_name", DeviceInfoUtil.getPackageName(context));
            output.put("_app_name", DeviceInfoUtil.getAppName(context));
            String channel = engine.getUserInfo().getChannel();
            if (CheckUtil.isEmpty(channel)) {
                channel = DeviceInfoUtil.getMetaData(context, "UMENG_CHANNEL");
            }
            output.put("_channel", channel);
            output.put("_lib", 1);
            output.put("_lib_version", "1.2.3.2");

            String combinationId = PrefsCache.getStringCached("combination_id", "");
            if (!CheckUtil.isEmpty(combinationId)) {
                output.put("_combination_id", combinationId);
            }
            String groupIds = PrefsCache.getStringCached("group_id_list", "");
            if (!CheckUtil.isEmpty(groupIds)) {
                JSONArray array = AppUtil.splitToJsonArray(groupIds);
                if (CheckUtil.isNotNull(array)) {
                    output.put("_group_id_list", array);
                }
            }

            String experimentsIds = PrefsCache.getStringCached("experiments_group_id_list", "");
            if (!CheckUtil.isEmpty(experimentsIds)) {
                JSONArray array = AppUtil.splitToJsonArray(experimentsIds);
                if (CheckUtil.isNotNull(array)) {
                    output.put("_experiment_group_id_list", array);
                }
            }

            TrackEventType eventType = event.getEventType();
            if (eventType == TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT) {
                output.put("_duration", System.currentTimeMillis() - event.getTrackTime());
            } else if (eventType == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT) {
                output.put("_duration", System.currentTimeMillis() - engine.getAppStartTime());
            }

            if (engine.getDeviceState().isFirstLaunch()) {
                output.put("_is_first_time", true);
                output.put("_is_first_day", true);
            }

            boolean normalFirstOpen = eventType != TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL || engine.getDeviceState().isFirstLaunch();
            if (!normalFirstOpen) {
                String firstActivationTime = PrefsCache.getString("first_activation_time");
                boolean isFirstTime = CheckUtil.isEmpty(firstActivationTime);
                output.put("_is_first_time", isFirstTime);
                if (CheckUtil.isEmpty(firstActivationTime)) {
                    output.put("_is_first_day", PrefsCache.getBoolean("is_frist_day", true));
                } else {
                    try {
                        long firstTimestamp = Long.parseLong(firstActivationTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf.format(event.getTrackTime());
                        output.put("_is_first_day", today.equals(sdf.format(firstTimestamp)));
                    } catch (Exception ignored) {
                        output.put("_is_first_day", PrefsCache.getBoolean("is_frist_day", true));
                    }
                }
            } else {
                output.put("_is_first_time", PrefsCache.getBoolean(event.getCustomEventName(), true));
                output.put("_is_first_day", PrefsCache.getBoolean("is_frist_day", true));
            }
        } catch (JSONException e) {
            engine.getLogger().logException(e);
        }
        return output;
    }

    public static void addCustomProperties(JSONObject data, TrackEvent event) {
        JSONObject root = new JSONObject();
        try {
            String persistedUserProps = PrefsCache.getStringCached("se_user_property", "");
            JSONObject userProps =
                    TextUtils.isEmpty(persistedUserProps)
                            ? new JSONObject()
                            : new JSONObject(persistedUserProps);
            Iterator<String> userPropKeys = userProps.keys();
            while (userPropKeys.hasNext()) {
                String propKey = userPropKeys.next();
                root.put(propKey, userProps.get(propKey));
            }

            PresetEvent presetEvent = null;
            switch (event.getEventType()) {
                case TRACK_EVENT_TYPE_APPLICATION_INSTALL:
                    presetEvent = PresetEvent.AppInstall;
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_START:
                    presetEvent = PresetEvent.AppStart;
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_QUIT:
                    presetEvent = PresetEvent.AppEnd;
                    break;
                default:
                    break;
            }

            if (presetEvent != null) {
                JSONObject presetProps =
                        PresetEventRegistry.getInstance().getProperties(presetEvent);
                EventDataComposer.copyAllKeys(presetProps, root);
            }

            JSONObject customProps = event.getCustomData();
            if (CheckUtil.isNotNull(customProps)) {
                EventDataComposer.copyAllKeys(customProps, root);
            }
            data.put("custom_properties", root);
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static void addReferrerInfo(EventRecord record) {
        try {
            String gaid = PrefsCache.getStringCached("adid", "");
            JSONObject inputJson = new JSONObject(record.eventData);
            if (CheckUtil.isNotEmpty(gaid)
                    && !SolarEngine.getInstance().getDeviceState().isAdTrackingLimited()) {
                inputJson.put("_gaid", gaid);
            }

            String eventName = inputJson.optString("_event_name");
            if (eventName.equals("_appInstall")) {
                JSONObject properties = inputJson.optJSONObject("properties");
                if (CheckUtil.isNotNull(properties)) {
                    String installReferrer = PrefsCache.getStringCached("install_referrer", "");
                    if (CheckUtil.isNotEmpty(installReferrer)) {
                        properties.put("_install_referrer", installReferrer);
                    }

                    long referrerClickTsSec =
                            PrefsCache.getLong("referrer_click_timestamp_seconds");
                    if (referrerClickTsSec > 0) {
                        properties.put(
                                "_referrer_click_timestamp_seconds", referrerClickTsSec);
                    }

                    long installBeginTsSec =
                            PrefsCache.getLong("install_begin_timestamp_seconds");
                    if (installBeginTsSec > 0) {
                        properties.put(
                                "_install_begin_timestamp_seconds", installBeginTsSec);
                    }

                    long referrerClickServerTsSec =
                            PrefsCache.getLong("referrer_click_timestamp_server_seconds");
                    if (referrerClickServerTsSec > 0) {
                        properties.put(
                                "_referrer_click_timestamp_server_seconds",
                                referrerClickServerTsSec);
                    }

                    long installBeginServerTsSec =
                            PrefsCache.getLong("install_begin_timestamp_server_seconds");
                    if (installBeginServerTsSec > 0) {
                        properties.put(
                                "_install_begin_timestamp_server_seconds",
                                installBeginServerTsSec);
                    }

                    String installVersion = PrefsCache.getStringCached("install_version", "");
                    if (CheckUtil.isNotEmpty(installVersion)) {
                        properties.put("_install_version", installVersion);
                    }

                    if (CheckUtil.isNotEmpty(installVersion)
                            || CheckUtil.isNotEmpty(installReferrer)) {
                        boolean isInstantApp =
                                PrefsCache.getBooleanOrFalse("google_play_instant");
                        properties.put("_google_play_instant", isInstantApp);
                    }
                }
            }
            record.eventData = inputJson.toString();
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static void putProperties(JSONObject packet, JSONObject props) {
        JSONObject copied = new JSONObject();
        try {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copied.put(key, props.get(key));
            }
            packet.put("properties", copied);
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static void putCustomProperties(JSONObject packet, JSONObject props) {
        JSONObject copied = new JSONObject();
        try {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copied.put(key, props.get(key));
            }
            packet.put("custom_properties", copied);
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    public static void clearFirstTimeFlag(TrackEvent event) {
        if (PrefsCache.getBoolean(event.getCustomEventName(), true)) {
            PrefsCache.putBoolean(event.getCustomEventName(), false);
        }
    }
}
