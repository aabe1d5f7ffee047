package com.alrebex.ow.core.manager

/**
 * A user id brings the user's regional API host up to date.
 */
object UserManager {

    fun setUserId(userId: String) {
        // Runs on every setUserId call, even when the id is unchanged.
        AreaDomainManager.refreshAreaDomain(userId)
    }
}
