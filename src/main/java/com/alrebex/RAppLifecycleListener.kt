package com.alrebex

/**
 * Told when the app's first activity starts (foreground) and its last one stops (background).
 */
interface RAppLifecycleListener {
    /**
     * Called once for each change of state, not once per activity.
     */
    fun onForeground()

    fun onBackground()
}
