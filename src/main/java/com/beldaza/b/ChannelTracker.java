package com.beldaza.b;

import android.app.Activity;

import com.beldaza.a.PermissionHelper;

/** The channel's view: sign-ins, payments, foreground and background, and permission results. */
public final class ChannelTracker extends Tracker {

    /**
     * As with every tracker, building it here registers it in Tracker's shared list, so releaseAll
     * reaches it.
     */
    private static final ChannelTracker INSTANCE = new ChannelTracker();

    public static ChannelTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    /** A sign-in. */
    public void onLogin(String account, String channel, boolean success) {
        record("login", account, channel, success);
    }

    public void onPause(Activity activity) {
        pause(activity);
    }

    /** A permission result, which also answers the SDK's own request. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logged before the helper runs, so the result is recorded even if the helper throws.
        record("permissions", requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume(Activity activity) {
        resume(activity);
    }

    /** A payment. */
    public void onPay(String account, float amount, boolean success) {
        record("pay", account, amount, success);
    }
}
