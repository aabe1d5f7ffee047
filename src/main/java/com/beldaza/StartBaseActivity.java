package com.beldaza;

import android.app.Activity;
import android.os.Bundle;

/** The base of the game's start Activity, which stays below the game until clearInstance closes it. */
public class StartBaseActivity extends Activity {

    private static StartBaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held statically until clearInstance, which keeps the Activity alive until then.
        instance = this;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.finish();
            // Nulled after finish, so a second call does nothing.
            instance = null;
        }
    }
}
