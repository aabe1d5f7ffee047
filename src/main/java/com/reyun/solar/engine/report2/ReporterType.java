/*
 * Describes reporter kinds with their numeric settings and creates the reporter for each. The only
 * kind, REPORTER_TYPE_DEFAULT, lazily builds one DefaultReporter and returns that same instance on
 * later calls. As a result, only one reporting thread is started through this factory.
 */
package com.reyun.solar.engine.report2;

import com.reyun.solar.engine.util.CheckUtil;

public enum ReporterType {

    REPORTER_TYPE_DEFAULT(1, 30000, 30000, 30000, 1000) {

        private HandlerReporter reporter;

        @Override
        public Reporter createReporter() {
            if (CheckUtil.isNull(reporter))
                reporter = new DefaultReporter();
            return reporter;
        }
    };

    private final int id;
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final int batchInterval;
    private final int batchSize;

    private final int priority;


    ReporterType(int id, int connectTimeout,
                 int readTimeout,
                 int writeTimeout,
                 int batchInterval ) {
        this.id = id;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.batchInterval = batchInterval;
        // Batch size is fixed at 1 and priority at 0 for every constant, rather than taken from
        // constructor arguments.
        this.batchSize = 1;
        this.priority = 0;
    }

    public abstract Reporter createReporter();
}
