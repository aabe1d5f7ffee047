/*
 * Gates entry to the offer wall behind three checks in a fixed order: cheating, terms of use, then
 * usage access. Each check is an interceptor whose handler shows a screen on the view and records
 * an impression through the model. A run stops at the first active check. The view's callbacks
 * then report the user's choice, and the matching method closes screens, restarts the chain at a
 * later index, opens settings or jumps to the offer wall. The view is held weakly, so every view
 * call is skipped once it has been collected.
 */
package com.alrebex.ow.mvp.presenter.impl

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.TermsModel
import com.alrebex.ow.mvp.model.impl.TermsModelImpl
import com.alrebex.ow.mvp.presenter.PermissionPresenter
import com.alrebex.ow.mvp.presenter.impl.interceptor.CheatingInterceptor
import com.alrebex.ow.mvp.presenter.impl.interceptor.TermsOfUsageInterceptor
import com.alrebex.ow.mvp.presenter.impl.interceptor.UsageStatsInterceptor
import com.alrebex.ow.mvp.view.UsageStatsPermissionView
import com.alrebex.ow.rest.Interceptor
import com.alrebex.ow.rest.RealInterceptorChain
import java.lang.ref.WeakReference

class UsageStatsPermissionPresenter(
    private val config: OWConfig?,
    viewCallback: UsageStatsPermissionView?
) : PermissionPresenter<UsageStatsPermissionView> {

    private val viewRef = WeakReference(viewCallback)
    private val model: TermsModel = TermsModelImpl(config)

    /**
     * List positions 0, 1 and 2 are the indices that executeChain callers pass to start at
     * cheating, terms or usage access. Each run builds a fresh list with fresh handlers.
     */
    private fun buildInterceptors(context: Context): List<Interceptor> {
        val interceptors = mutableListOf<Interceptor>()
        interceptors.add(CheatingInterceptor(config).apply {
            // The cheating handler leaves for the offer wall at once, passing noImpressionResult
            // 1, unlike the 2 used in onUsageAccessRejected.
            setHandler {
                viewRef.get()?.run {
                    showCheating()
                    jumpToOfferWall(
                        false,
                        1
                    )
                }
                model.trackRiskPopupImpression()
            }
        })
        interceptors.add(TermsOfUsageInterceptor(context, model).apply {
            setHandler {
                viewRef.get()?.showTermesOfUsage()
                model.trackProtocolImpression()
            }
        })
        interceptors.add(UsageStatsInterceptor(context).apply {
            setHandler {
                viewRef.get()?.showUsageStatsPermission()
                model.trackAuthImpression()
            }
        })

        return interceptors
    }

    /**
     * The usage access settings action needs API 21; onUsageAccessAccepted guards the call.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun startUsageAccessSettings(context: Context) {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. If no settings
            // screen exists, the failure is only logged and no offer-wall jump follows.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.i("UsageStatsPermission", "Start usage access settings activity fail!")
        }
    }

    private fun executeChain(context: Context, index: Int) {
        // The trailing lambda jumps to the offer wall with impression true. It is the only jump
        // set up here outside a check's handler.
        RealInterceptorChain(buildInterceptors(context), index) {
            viewRef.get()?.run {
                jumpToOfferWall(true)
            }
        }.proceed()
    }

    override fun runChecks(context: Context) {
        executeChain(context, 0)
    }

    override fun onTermsRejectCancelled(context: Context) {
        viewRef.get()?.closeSecConfirmTermesOfUsage()
        model.trackProtocolIntNoClick()
        // Resumes at index 1, the terms check. Terms are still not accepted at this point, so that
        // check is active again and the terms screen reappears.
        executeChain(context, 1)
    }

    override fun onTermsRejected() {
        viewRef.get()?.run {
            // The tracking calls sit inside run, so nothing is recorded if the view is already
            // gone.
            model.trackProtocolRejectClick()
            closeTermesOfUsage()
            showSecConfirmTermesOfUsage()
            model.trackProtocolIntImpression()
        }
    }

    override fun onPageSelected(position: Int) {
        model.trackIconClick(position)
    }

    override fun onTermsAccepted(context: Context) {
        model.trackProtocolAcceptClick()
        // Acceptance is saved first, then the chain restarts at index 2. This skips the cheating
        // and terms checks and goes straight to usage access.
        model.saveTermsAccepted(context, true)
        viewRef.get()?.run {
            closeTermesOfUsage()
        }
        executeChain(context, 2)
    }

    override fun onCheatingConfirmed() {
        model.trackRiskPopupClick()
        viewRef.get()?.run {
            closeCheating()
        }
    }

    override fun onUsageAccessAccepted(context: Context) {
        model.trackAuthAcceptClick()
        // Below API 21, UsageStatsInterceptor never asks for access, so the user goes straight to
        // the offer wall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startUsageAccessSettings(context)
        } else {
            viewRef.get()?.run {
                jumpToOfferWall(true)
            }
        }
    }

    override fun onTermsRejectConfirmed() {
        viewRef.get()?.run {
            close()
        }
        model.trackProtocolIntYesClick()
    }

    override fun onUsageAccessRejected() {
        viewRef.get()?.run {
            model.trackAuthRejectClick()
            closeUsageStatsPermission()
            model.trackHomePageImpression()
            jumpToOfferWall(false, 2)
        }
    }
}
