/*
 * The single shared player tracker; init begins its tracking through the inherited start.
 */
package com.beldaza.b;

/** The players. */
public final class UserTracker extends Tracker {

    private static final UserTracker INSTANCE = new UserTracker();

    public static UserTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }
}
