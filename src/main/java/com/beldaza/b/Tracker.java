package com.beldaza.b;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the trackers share: each is set up once, keeps the Activity in the foreground between resume
 * and pause, and logs each event with its values.
 */
abstract class Tracker {

    /**
     * Every tracker adds itself when built. Copy-on-write lets releaseAll iterate while others
     * register.
     */
    private static final List<Tracker> ALL = new CopyOnWriteArrayList<>();
    private boolean started;
    private Activity foreground;

    Tracker() {
        ALL.add(this);
    }

    final synchronized void start() {
        if (!started) {
            started = true;
            record("start");
        }
    }

    final synchronized void resume(Activity activity) {
        foreground = activity;
        record("resume", activity);
    }

    final synchronized void pause(Activity activity) {
        // A pause from any Activity other than the held one leaves the held one in place, e.g. a
        // late pause arriving after a newer resume.
        if (foreground == activity) {
            foreground = null;
        }
        record("pause", activity);
    }

    /** The session ends (the game exits). */
    final synchronized void end() {
        started = false;
        foreground = null;
        record("end");
    }

    final void record(String event, Object... values) {
        // deepToString prints nested arrays, such as permission lists, element by element.
        Log.d(getClass().getSimpleName(), event + " " + Arrays.deepToString(values));
    }

    /** Drops every tracker's Activity. */
    static void releaseAll() {
        for (Tracker tracker : ALL) {
            // Takes each tracker's own lock, the same one start, resume, pause and end hold.
            synchronized (tracker) {
                tracker.foreground = null;
            }
        }
    }
}
