package com.reyun.solar.engine.model;

/**
 * The remote kill switch. Nothing in this SDK fetches remote settings, so it stays off.
 */
public class SettingsImpl extends BaseSettings {
    /**
     * 远程关闭 sdk
     */
    private boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }
}
