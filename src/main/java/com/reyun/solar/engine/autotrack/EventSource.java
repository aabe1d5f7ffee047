package com.reyun.solar.engine.autotrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件源接口
 */
public interface EventSource {
    /**
     * 获取事件名称
     */
    String getEventName();

    /**
     * 获取事件属性
     */
    JSONObject getEventProperties() throws JSONException;
}
