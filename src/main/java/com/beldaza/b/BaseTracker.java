/*
 * Singleton that only logs: init records start once, and the kept foreground Activity stays until
 * that same Activity pauses or releaseAll runs.
 */
package com.beldaza.b;

import android.app.Activity;

/** The game's sessions: start, foreground and background. */
public final class BaseTracker extends Tracker {

    private static final BaseTracker INSTANCE = new BaseTracker();

    public static BaseTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onPause(Activity activity) {
        pause(activity);
    }

    public void onResume(Activity activity) {
        resume(activity);
    }
}
