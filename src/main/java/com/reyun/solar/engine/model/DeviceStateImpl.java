/*
 * Concrete DeviceState whose overrides all call the superclass unchanged. Its behaviour and state
 * are exactly those of the abstract class, in instantiable form.
 */
package com.reyun.solar.engine.model;

public final class DeviceStateImpl extends DeviceState {
    public DeviceStateImpl() {
        super();
    }

    @Override
    public String loadUuid() {
        return super.loadUuid();
    }

    @Override
    public boolean isPaused() {
        return super.isPaused();
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
    }

    @Override
    public void setInitialized(boolean initialized) {
        super.setInitialized(initialized);
    }
}
