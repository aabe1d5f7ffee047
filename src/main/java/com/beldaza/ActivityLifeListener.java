package com.beldaza;

import android.content.Intent;
import android.os.Bundle;

/** The game's Activity hands each of its lifecycle calls on to this. */
public interface ActivityLifeListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * Passed on unchanged, so PermissionHelper can match its request code.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
