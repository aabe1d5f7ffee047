/*
 * Enumerates preset app events: install, start, end, plus All.
 */
package com.reyun.solar.engine.model;

public enum PresetEvent {
    AppInstall,
    AppStart,
    AppEnd,
    All,
}
