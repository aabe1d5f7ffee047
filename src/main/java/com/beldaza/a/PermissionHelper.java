package com.beldaza.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the permissions added with {@link #add} and answers the callback once
 * the game's Activity hands the result on (ActivityLifeListener.onRequestPermissionsResult).
 */
public final class PermissionHelper {

    /**
     * Checked when results come back, so results of the Activity's other requests are left alone.
     */
    static final int REQUEST_CODE = 0x5e1d;
    /**
     * Only one request is awaited at a time. A new one replaces an unanswered one, whose callback
     * then never runs.
     */
    private static PermissionHelper pending;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionCallback callback;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** Whether the permission is granted. */
    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A request for the Activity. */
    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper add(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Asks for the permissions not yet granted; answers at once if none is missing. */
    public void request(PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Answers synchronously, with the full list, before request returns.
            callback.onGranted(permissions, true);
        } else {
            // Set before asking, since the answer may come back as soon as the dialog closes.
            pending = this;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** The result of a request (as the Activity got it); one this helper did not make is left alone. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // Cleared before the callback, so the callback may start a new request.
        pending = null;
        // Starts from every permission asked for, including those held before the request, and
        // drops each refused one.
        List<String> granted = new ArrayList<>(request.permissions);
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int k = 0; k < permissions.length; k++) {
            if (grantResults[k] != PackageManager.PERMISSION_GRANTED) {
                granted.remove(permissions[k]);
                denied.add(permissions[k]);
                // No rationale to show after a refusal means the player chose not to be asked
                // again. One such permission sets never.
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(request.activity, permissions[k]);
            }
        }
        // Granted keeps any permission already held, so onDenied comes only when every one asked
        // for was refused.
        if (granted.isEmpty()) {
            request.callback.onDenied(denied, never);
        } else {
            // all is true only when nothing was refused.
            request.callback.onGranted(granted, denied.isEmpty());
        }
    }
}
