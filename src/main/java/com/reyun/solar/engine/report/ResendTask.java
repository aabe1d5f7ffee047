/*
 * Pool task that posts the next pending event batch through the callback's reporter, at retry
 * count 0 and with that callback's event.
 */
package com.reyun.solar.engine.report;

import java.util.List;

import com.reyun.solar.engine.database.EventRecord;

class ResendTask implements Runnable {
    final ReportCallback reportCallback;
    final List<EventRecord> records;

    ResendTask(ReportCallback reportCallback, List<EventRecord> records) {
        this.reportCallback = reportCallback;
        this.records = records;
    }

    @Override
    public void run() {
        reportCallback.eventReporter
            .upload(records, 0, reportCallback.event);
    }
}
