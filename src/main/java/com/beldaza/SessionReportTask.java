/*
 * Timer task that runs on the shared one-second poll timer until the owner has a device id. It
 * then sends the session-start reports and cancels the shared timer and itself.
 */
package com.beldaza;

import android.text.TextUtils;

import java.util.TimerTask;

class SessionReportTask extends TimerTask {

    SdkCommonObject owner;

    @Override
    public void run() {
        if (!TextUtils.isEmpty(owner.deviceId)) {
            owner.reportSessionStart();
            if (SdkCommonObject.idPollTimer != null) {
                SdkCommonObject.idPollTimer.cancel();
                SdkCommonObject.idPollTimer = null;
                cancel();
            }
        }
    }
}
