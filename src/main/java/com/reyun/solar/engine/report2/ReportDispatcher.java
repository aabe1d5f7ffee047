/*
 * Forwards each event to the reporter given at construction, silently dropping it when either the
 * reporter or the event is null.
 */
package com.reyun.solar.engine.report2;

import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.util.CheckUtil;

/**
 * 上报事件分发器
 */
public class ReportDispatcher {

    private final Reporter reporter;

    public ReportDispatcher(Reporter reporter) {
        this.reporter = reporter;
    }

    public void dispatch(TrackEvent event) {
        if (CheckUtil.isNotNull(reporter) && CheckUtil.isNotNull(event)) {
            reporter.report(event);
        }
    }
}
