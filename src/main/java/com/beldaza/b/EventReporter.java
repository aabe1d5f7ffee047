package com.beldaza.b;

/** The game's events. */
public final class EventReporter extends Tracker {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter a() {
        return INSTANCE;
    }

    public void b() {
        start();
    }
}
