package com.reyun.solar.engine;

import org.json.JSONObject;

/**
 * 归因结果回调,由接入方实现并通过 EngineConfig 传入
 */
public interface AttributionListener {
    /**
     * Implemented by the integrator and set with EngineConfig.setAttributionListener.
     */
    void onAttributionSuccess(JSONObject userData);

    /**
     * @param code 1001 网络失败,1002 轮询次数用尽,其余为服务端状态码
     */
    void onAttributionFail(int code);
}
