/*
 * Base for reporters; ReportDispatcher calls report once per non-null event.
 */
package com.reyun.solar.engine.report2;

import com.reyun.solar.engine.event.TrackEvent;

/**
 * 上报类
 */

public abstract class Reporter {

    protected Reporter() {

    }

    protected abstract void report(TrackEvent event);
}
