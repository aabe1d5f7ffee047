/*
 * Chained settings that the host passes to SolarEngine.init. Each setter stores its value and
 * returns this same object, so calls can be joined in one expression, and each getter reads its
 * value back unchanged.
 */
package com.reyun.solar.engine;

import com.reyun.solar.engine.autotrack.AutoTrackEventType;
import com.reyun.solar.engine.model.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 接入方在 SolarEngine.init 时传入的配置
 */
public final class EngineConfig extends BaseConfig {
    private boolean debug;
    /**
     * Empty by default, so the tenant id is null only if a caller sets null.
     */
    private String tenantId = "";
    private boolean realtimeReport;
    private boolean androidIdDisabled;
    private boolean recordDisabled;
    private boolean optOut;
    /**
     * Starts as an empty list. SolarEngine's lifecycle reads it on every page resume and skips
     * click and page tracking when it is null.
     */
    private List<AutoTrackEventType> autoTrackEventTypes = new ArrayList<>();
    /**
     * Null until set. Nothing here checks it before it is read.
     */
    private AttributionListener attributionListener;

    /**
     * 打开控制台日志
     */
    public EngineConfig setDebug(boolean debug) {
        // init reads this once to build the console logger, so changing it after init does not
        // change logging.
        this.debug = debug;
        return this;
    }

    public EngineConfig setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    /**
     * 事件立即上报,否则入库后批量上报
     */
    public EngineConfig setRealtimeReport(boolean realtimeReport) {
        this.realtimeReport = realtimeReport;
        return this;
    }

    public EngineConfig setAndroidIdDisabled(boolean androidIdDisabled) {
        this.androidIdDisabled = androidIdDisabled;
        return this;
    }

    /**
     * 关闭 sdk 日志上报
     */
    public EngineConfig setRecordDisabled(boolean recordDisabled) {
        this.recordDisabled = recordDisabled;
        return this;
    }

    /**
     * 退出归因:归因请求不带 GAID 与 AndroidID
     */
    public EngineConfig setOptOut(boolean optOut) {
        this.optOut = optOut;
        return this;
    }

    public EngineConfig setAutoTrackEventTypes(List<AutoTrackEventType> autoTrackEventTypes) {
        // Kept by reference, so later changes to the caller's list take effect at the next page
        // resume.
        this.autoTrackEventTypes = autoTrackEventTypes;
        return this;
    }

    public EngineConfig setAttributionListener(AttributionListener attributionListener) {
        this.attributionListener = attributionListener;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getTenantId() {
        return tenantId;
    }

    public boolean isRealtimeReport() {
        return realtimeReport;
    }

    public boolean isAndroidIdDisabled() {
        return androidIdDisabled;
    }

    public boolean isRecordDisabled() {
        return recordDisabled;
    }

    public boolean isOptOut() {
        return optOut;
    }

    public List<AutoTrackEventType> getAutoTrackEventTypes() {
        return autoTrackEventTypes;
    }

    public AttributionListener getAttributionListener() {
        return attributionListener;
    }
}
