/*
 * Singleton that logs the session's start, foreground changes, purchases and end; onExit resets
 * it, so a later init logs start again.
 */
package com.beldaza.b;

import android.app.Activity;

/** The play session: foreground, background, purchases and its end. */
public final class SessionTracker extends Tracker {

    private static final SessionTracker INSTANCE = new SessionTracker();

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onExit() {
        end();
    }

    public void onPause(Activity activity) {
        // The kept Activity is cleared only when it is the one last resumed.
        pause(activity);
    }

    public void onResume(Activity activity) {
        resume(activity);
    }

    /** A purchase, paid or not. */
    public void onPurchase(String type, String goodsName, String goodsId, int goodsCount, String payType, String currency, boolean success, int amount) {
        record(type, goodsName, goodsId, goodsCount, payType, currency, success, amount);
    }
}
