package com.alrebex.ow.core.pack

/**
 * Installs are watched once a user id is set.
 */
object PackManager {

    fun onUserIdSet() {
        // Runs on every setUserId call, so registration can be asked for more than once.
        PackageObserverManager.registerReceiver()
    }
}
