package com.beldaza.b;

/** The players. */
public final class UserTracker extends Tracker {

    private static final UserTracker INSTANCE = new UserTracker();

    public static UserTracker a() {
        return INSTANCE;
    }

    public void b() {
        start();
    }
}
