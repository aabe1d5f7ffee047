package com.reyun.solar.engine.model;

/**
 * Adds nothing to BaseSettings.
 */
public class SettingsImpl extends BaseSettings {
}
