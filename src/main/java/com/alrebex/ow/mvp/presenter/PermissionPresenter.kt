package com.alrebex.ow.mvp.presenter

import android.content.Context

/**
 * Presenter of the checks before the wall opens: cheating, terms of usage and usage access
 */
interface PermissionPresenter<VIEW> : Presenter<VIEW> {

    fun onUsageAccessRejected()
    fun runChecks(context: Context)
    fun onTermsRejectCancelled(context: Context)
    fun onPageSelected(index: Int)
    fun onTermsRejected()
    fun onTermsRejectConfirmed()
    fun onTermsAccepted(context: Context)
    fun onCheatingConfirmed()
    fun onUsageAccessAccepted(context: Context)

}
