package com.beldaza.b;

/** The game's starts. */
public final class StartupTracker extends Tracker {

    private static final StartupTracker INSTANCE = new StartupTracker();

    public static StartupTracker a() {
        return INSTANCE;
    }

    public void b() {
        start();
    }
}
