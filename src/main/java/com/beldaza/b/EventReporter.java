/*
 * Singleton with no events of its own: init only logs start, once.
 */
package com.beldaza.b;

/** The game's events. */
public final class EventReporter extends Tracker {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }
}
