/*
 * Base for per-type handlers that turn a raw event into its upload form.
 */
package com.reyun.solar.engine.event;

/**
 * 事件管理器
 */

public abstract class TrackEventHandler {
    protected abstract TrackEvent process(TrackEvent event);
}
