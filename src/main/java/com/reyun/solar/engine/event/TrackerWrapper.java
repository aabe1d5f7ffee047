/*
 * Wraps another handler and forwards events to it, after checking that both the event and the
 * wrapped handler pass CheckUtil.isNotNull.
 */
package com.reyun.solar.engine.event;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public final class TrackerWrapper extends TrackEventHandler {

    private final TrackEventHandler tracker;

    public TrackerWrapper(TrackEventHandler tracker) {
        this.tracker = tracker;
    }

    /**
     * If either check fails, it returns null without logging. Otherwise it logs the received event
     * and returns whatever the wrapped handler returns.
     */
    @Override
    public TrackEvent process(TrackEvent event) {
        if(CheckUtil.isNotNull(event) && CheckUtil.isNotNull(tracker)) {
            SolarEngine.getInstance().getLogger().logInfo("SELog.TrackerWrapper","receive event: " + event.toString());
            return tracker.process(event);
        }
        return null;
    }
}
