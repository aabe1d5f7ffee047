package com.alrebex.ow.core.manager

/**
 * A user id brings the user's regional API host up to date, and starts the return-to-app report once.
 */
object UserManager {

    private var reporting = false

    fun setUserId(userId: String) {
        AreaDomainManager.refreshAreaDomain(userId)
        if (!reporting) {
            reporting = true
            ReportStepManager.registerLifecycleListener()
        }
    }
}
