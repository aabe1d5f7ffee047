package com.beldaza.b;

import android.app.Activity;

/** The game's sessions: start, foreground and background. */
public final class BaseTracker extends Tracker {

    private static final BaseTracker INSTANCE = new BaseTracker();

    public static BaseTracker a() {
        return INSTANCE;
    }

    public void b() {
        start();
    }

    public void c(Activity activity) {
        pause(activity);
    }

    public void d(Activity activity) {
        resume(activity);
    }
}
