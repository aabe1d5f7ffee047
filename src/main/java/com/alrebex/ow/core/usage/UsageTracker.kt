package com.alrebex.ow.core.usage

/**
 * Starts the usage observer service, which counts play time of the user's time tasks.
 */
object UsageTracker {

    fun update() {
        // Called from setUserId, and only after the time limit fetch has answered.
        UsageObserverManager.bindUsageService()
    }
}
