/*
 * Base holder for per-device runtime flags and the device id, shared across threads through
 * volatile fields. Each field is read and written on its own, with no locking, so checks that
 * combine several flags are not atomic. The constructor calls CoreChain for the engine config, so
 * CoreChain must be reachable before a subclass is created.
 */
package com.reyun.solar.engine.model;

import com.reyun.solar.engine.CoreChain;
import com.reyun.solar.engine.EngineConfig;
import com.reyun.solar.engine.payload.PrefsCache;

public abstract class DeviceState {
    /**
     * 配置
     */
    private final EngineConfig config;
    /**
     * 设备号
     */
    volatile String deviceId;
    /**
     * 挂起状态
     */
    volatile boolean paused;
    /**
     * 初始化成功
     */
    volatile boolean initialized;
    /**
     * 限制广告跟踪
     */
    volatile boolean adTrackingLimited;
    /**
     * 首次启动
     */
    volatile boolean firstLaunch;

    /**
     * DeviceState初始化
     */
    public DeviceState() {
        config = CoreChain.getInstance().getConfig();
        // Both start false. adTrackingLimited and firstLaunch also start false, as Java defaults.
        initialized = paused = false;
    }

    /**
     * 加载上次缓存的UUID
     */
    public String loadUuid() {
        // Uses the cached getter for "UUID" with "" as default. AccountInfo uses the same key as
        // its last fallback.
        return PrefsCache.getStringCached("UUID", "");
    }

    /**
     * @return 挂起状态
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * @return 初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    public void setAdTrackingLimited(boolean adTrackingLimited) {
        this.adTrackingLimited = adTrackingLimited;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * 设置设备号
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 挂起状态
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 初始化
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
