/*
 * Concrete HandlerReporter with no extra behavior; creating one starts a reporting thread.
 */
package com.reyun.solar.engine.report2;

/**
 * default reporter.
 */

class DefaultReporter extends HandlerReporter {
    private ReporterType reporterType = ReporterType.REPORTER_TYPE_DEFAULT;
}
