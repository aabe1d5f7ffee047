package com.beldaza.b;

import android.util.Log;

import com.beldaza.report.ReportSender.UploadCallback;
import com.beldaza.utils.CryptoUtil;
import com.beldaza.utils.HttpClient;
import com.beldaza.utils.ThreadPool;

/** Sends the SDK's reports to the report server, each on a background thread. */
public final class ReportSender {

    /**
     * Each report is posted to this base plus its kind, e.g. ".../report/login".
     */
    private static final String REPORT_URL = "https://s.api.gamesdk.example/report/";
    private static final ReportSender INSTANCE = new ReportSender();

    public static ReportSender getInstance() {
        return INSTANCE;
    }

    /** Activation. */
    public void reportActivation(String json) {
        send("activation", json, null);
    }

    /** A role created. */
    public void reportCreateRole(String json) {
        send("createrole", json, null);
    }

    /** A login. */
    public void reportLogin(String json) {
        send("login", json, null);
    }

    /** A role entering the game or levelling up. */
    public void reportRole(String json) {
        send("role", json, null);
    }

    /** A payment. */
    public void reportPayment(String json) {
        send("payment", json, null);
    }

    /** Posts the report of that kind; the callback, if any, runs once the server has taken it. */
    public void send(final String kind, final String report, final UploadCallback callback) {
        // Runs on the shared pool, so the caller never waits on the network, and reports may
        // finish out of order.
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sent as the URL-encoded form field data. Any status outside 2xx throws.
                    HttpClient.d(REPORT_URL + kind, CryptoUtil.b(report));
                    if (callback != null) {
                        callback.callback();
                    }
                } catch (Exception e) {
                    // A failed send is logged and dropped, with no retry, and the callback does
                    // not run.
                    Log.e("ReportSender", kind + " report not sent: " + e);
                }
            }
        });
    }
}
