/*
 * Timer task that runs on the shared one-second poll timer until the owner has a device id. It
 * then sends the role report, stops the shared timer and itself, and clears both static poll
 * fields.
 */
package com.beldaza;

import android.text.TextUtils;

import java.util.TimerTask;

class RoleReportTask extends TimerTask {

    SdkCommonObject owner;

    @Override
    public void run() {
        if (!TextUtils.isEmpty(owner.deviceId)) {
            owner.reportRoleInfo();
            if (SdkCommonObject.idPollTimer != null) {
                SdkCommonObject.idPollTimer.cancel();
                SdkCommonObject.idPollTimer = null;
                cancel();
                SdkCommonObject.idPollTask = null;
            }
        }
    }
}
