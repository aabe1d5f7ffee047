package com.beldaza.report;

/** Reports of the H5 part; {@link com.beldaza.b.ReportSender} sends them. */
public final class ReportSender {

    /** Runs once the report server has taken a report. */
    public interface UploadCallback {
        void callback();
    }

    /**
     * Never built. The class only holds UploadCallback.
     */
    private ReportSender() {
    }
}
