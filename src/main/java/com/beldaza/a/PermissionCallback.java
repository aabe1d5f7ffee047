package com.beldaza.a;

import java.util.List;

/** The answer to a permission request. */
public interface PermissionCallback {

    /** Some were granted; all: every one asked for. */
    void onGranted(List<String> permissions, boolean all);

    /** None was granted; never: the player chose not to be asked again. */
    void onDenied(List<String> permissions, boolean never);
}
