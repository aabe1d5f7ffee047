/*
 * Singleton with no events of its own; init logs start only the first time.
 */
package com.beldaza.b;

/** The game's starts. */
public final class StartupTracker extends Tracker {

    private static final StartupTracker INSTANCE = new StartupTracker();

    public static StartupTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }
}
