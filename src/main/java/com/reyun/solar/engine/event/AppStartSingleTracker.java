/*
 * Passes each start-single event through unchanged, adding no properties, name or log output.
 */
package com.reyun.solar.engine.event;

final class AppStartSingleTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE;

    //无后续方法

    @Override
    public TrackEvent process(TrackEvent event) {
        return event;
    }
}
