/*
 * A lazily created singleton that starts attribution requests and gives each event type its
 * priority.
 */
package com.reyun.solar.engine;

import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.report.AttributionService;

/**
 * 归因请求入口与事件优先级
 */
public final class AttributionManager {

    public static AttributionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 事件优先级(上报为 _log_count):各类型相同;sdk 日志与请求耗时事件由 TrackEvent 置为 0
     */
    public int getEventPriority(TrackEventType eventType) {
        // Every type gets the same value, so this priority never tells event types apart.
        return 1;
    }

    public void requestAttribution() {
        // Each request builds a new service object.
        new AttributionService().requestAttribution();
    }

    private AttributionManager() {
    }

    private static final class Holder {
        private static final AttributionManager INSTANCE = new AttributionManager();
    }
}
