/*
 * Returns each get-OAID event unchanged, with no properties, renaming or logging added.
 */
package com.reyun.solar.engine.event;

final class GetOaidTracker extends TrackEventHandler {

    private static final TrackEventType eventType =
            TrackEventType.TRACK_EVENT_TYPE_GET_OAID_EVENT;

    @Override
    protected TrackEvent process(TrackEvent event) {
        return event;
    }
}
