package com.beldaza.b;

/** The trackers' life: set up, and released when the game's Activity is destroyed. */
public final class CoreManager extends Tracker {

    private static final CoreManager INSTANCE = new CoreManager();

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onDestroy() {
        // Logged first. releaseAll then clears the foreground Activity of every tracker, this one
        // included.
        record("destroy");
        releaseAll();
    }
}
