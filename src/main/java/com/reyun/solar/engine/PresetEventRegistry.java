/*
 * Stores custom properties for each preset event in an enum map. Both methods lock the instance,
 * so writes on one thread are seen by reads on another.
 */
package com.reyun.solar.engine;

import com.reyun.solar.engine.model.PresetEvent;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预置事件(安装、启动、退出)的自定义属性
 */
public final class PresetEventRegistry {
    private final Map<PresetEvent, JSONObject> properties = new EnumMap<>(PresetEvent.class);

    public static PresetEventRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * PresetEvent.All 同时设置安装、启动与退出
     */
    public synchronized void setProperties(PresetEvent event, JSONObject props) {
        // All expands to install, start and end, and all three share the same JSONObject, so a
        // later change to that object shows in every one of them.
        PresetEvent[] events = event == PresetEvent.All
                ? new PresetEvent[]{PresetEvent.AppInstall, PresetEvent.AppStart, PresetEvent.AppEnd}
                : new PresetEvent[]{event};
        for (PresetEvent each : events) {
            // A repeated call replaces the earlier properties. getProperties gives null for an
            // event that was never set.
            properties.put(each, props);
        }
    }

    public synchronized JSONObject getProperties(PresetEvent event) {
        return properties.get(event);
    }

    private PresetEventRegistry() {
    }

    private static final class Holder {
        private static final PresetEventRegistry INSTANCE = new PresetEventRegistry();
    }
}
