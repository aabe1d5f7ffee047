/*
 * Singleton whose onActivityResult only logs the request code, result code and Intent under
 * "result"; init logs start only on its first call.
 */
package com.beldaza.b;

import android.content.Intent;

/** The results of the Activities that the game's Activity started. */
public final class ActivityResultRouter extends Tracker {

    private static final ActivityResultRouter INSTANCE = new ActivityResultRouter();

    public static ActivityResultRouter getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        record("result", requestCode, resultCode, intent);
    }
}
