package com.alrebex.ow.core.manager

/**
 * Offers clicked before the user id was known are checked again for the new user.
 */
object OfferManager {

    /**
     * Runs on every setUserId call; it only repeats the unactioned task check.
     */
    fun onUserIdSet() {
        UnActionTaskManager.checkUnActionTasks()
    }
}
