/*
 * Applies remotely delivered settings, cached as JSON under "setting_data", to the engine's shared
 * RemoteConfig instance. Each field is overwritten only when its key is present, so settings
 * missing from the payload keep their current values. An empty cache does nothing, and a payload
 * that fails to parse leaves the config untouched.
 */
package com.reyun.solar.engine.payload;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.model.RemoteConfig;
import com.reyun.solar.engine.util.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsLoader {

    /**
     * Writes straight into the RemoteConfig the engine already holds rather than returning a new
     * one, so the engine must have that object before this runs.
     */
    public static void applySettings() {
        String data = PrefsCache.getStringCached("setting_data", "");
        if (CheckUtil.isEmpty(data)) {
            return;
        }

        try {
            RemoteConfig config = SolarEngine.getInstance().getRemoteConfig();
            // Parsing happens before any assignment, so a JSONException here means no field
            // changes.
            JSONObject json = new JSONObject(data);
            if (json.has("receiverDomain")) config.receiverDomain = json.optString("receiverDomain");
            if (json.has("ruleDomain")) config.ruleDomain = json.optString("ruleDomain");
            if (json.has("receiverSDKLogDomain")) config.receiverSDKLogDomain = json.optString("receiverSDKLogDomain");
            if (json.has("settingInterval")) config.settingInterval = json.optLong("settingInterval");
            // has() only checks presence. A key holding a non-numeric value such as "abc" still
            // passes and optInt stores 0, while a value like 1.5 is truncated to 1.
            if (json.has("receiverTimeout")) config.receiverTimeout = json.optInt("receiverTimeout");
            if (json.has("ruleTimeout")) config.ruleTimeout = json.optInt("ruleTimeout");
            if (json.has("settingTimeout")) config.settingTimeout = json.optInt("settingTimeout");
            if (json.has("ruleInterval")) config.ruleInterval = json.optLong("ruleInterval");
            // The key is read as spelled, "receivertRetryTimes", and lands in receiverRetryTimes;
            // renaming either side breaks the mapping for stored payloads.
            if (json.has("receivertRetryTimes"))
                config.receiverRetryTimes = json.optInt("receivertRetryTimes");
            if (json.has("ruleRetryTimes")) config.ruleRetryTimes = json.optInt("ruleRetryTimes");
            if (json.has("settingRetryTimes"))
                config.settingRetryTimes = json.optInt("settingRetryTimes");
            if (json.has("oaidTimeout")) config.oaidTimeout = json.optInt("oaidTimeout");
            if (json.has("gaidTimeout")) config.gaidTimeout = json.optInt("gaidTimeout");
            if (json.has("metaTimeout")) config.metaTimeout = json.optInt("metaTimeout");
            // The polling range keys are spelled "Poling" in the payload, while the fields use
            // "Polling".
            if (json.has("settingPolingMinRange"))
                config.settingPollingMinRange = json.optLong("settingPolingMinRange");
            if (json.has("settingPolingMaxRange"))
                config.settingPollingMaxRange = json.optLong("settingPolingMaxRange");
            if (json.has("rulePolingMinRange"))
                config.rulePollingMinRange = json.optLong("rulePolingMinRange");
            if (json.has("rulePolingMaxRange"))
                config.rulePollingMaxRange = json.optLong("rulePolingMaxRange");
            if (json.has("attDataInterval"))
                config.attDataInterval = json.optInt("attDataInterval");
            if (json.has("attRetryLimit"))
                config.attRetryLimit = json.optInt("attRetryLimit");
            if (json.has("attTimeout"))
                config.attTimeout = json.optInt("attTimeout");
            if (json.has("attValidity"))
                config.attValidity = json.optInt("attValidity");
            if (json.has("attRequestInterval"))
                config.attRequestInterval = json.optInt("attRequestInterval");
            if (json.has("eventPollingInterval"))
                config.eventPollingInterval = json.optInt("eventPollingInterval");
            if (json.has("eventPollingMaxCount"))
                config.eventPollingMaxCount = json.optInt("eventPollingMaxCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
