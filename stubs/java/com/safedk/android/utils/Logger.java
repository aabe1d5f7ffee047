/*
 * Stand-in for SafeDK's logger (outside code, not served): the one call the project makes,
 * written to the platform log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
