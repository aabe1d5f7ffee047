/*
 * Background job that sends two prebuilt JSON strings, first as a create-role report and then as a
 * role report. If the owner has no platform account yet, it sleeps 30 seconds before sending.
 */
package com.beldaza;

import android.text.TextUtils;

import com.beldaza.b.ReportSender;

class DelayedReportTask implements Runnable {

    String firstJson;
    String secondJson;

    SdkCommonObject owner;

    @Override
    public void run() {
        // platAccount is read when the job runs, not when it was queued, so a login that lands in
        // between skips the wait.
        if (TextUtils.isEmpty(owner.platAccount)) {
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ReportSender.getInstance().reportCreateRole(firstJson);
        ReportSender.getInstance().reportRole(secondJson);
    }
}
