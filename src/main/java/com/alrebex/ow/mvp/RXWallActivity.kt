/*
 * Hosts a two-page offer wall: it reads an OWConfig from the launching intent, hands it to
 * tracking, builds a full-screen ViewPager with a discovery page and a my-apps page, and gives the
 * permission flow to a presenter. The presenter drives the activity through the
 * UsageStatsPermissionView callbacks: the activity shows the terms, rejection-confirm, cheating or
 * usage-access screens and passes each user choice back to the presenter. When the presenter calls
 * jumpToOfferWall, the pages either load content or show an error. mConfig must be set before the
 * lazy fragments or presenter are first touched, because each one takes the config when it is
 * created.
 */
package com.alrebex.ow.mvp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.manager.OfferWallManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.presenter.PermissionPresenter
import com.alrebex.ow.mvp.presenter.impl.UsageStatsPermissionPresenter
import com.alrebex.ow.mvp.view.UsageStatsPermissionView
import com.alrebex.ow.mvp.view.fragment.DiscoveryFragment
import com.alrebex.ow.mvp.view.fragment.MyAppsFragment
import com.alrebex.ow.track.OWTracker
import com.alrebex.ow.track.TrackManager
import com.alrebex.ow.widget.CheatDialog
import com.alrebex.ow.widget.RXWallNavigation
import com.alrebex.ow.widget.TermsConfirmDialog
import com.alrebex.ow.widget.TermsOfUsageDialog
import com.alrebex.ow.widget.UsageStatPermissionDialog
import com.alrebex.rcommonlib.utils.AppUtils
import com.alrebex.rcommonlib.utils.ResourceHelper

class RXWallActivity: FragmentActivity(), UsageStatsPermissionView {
    private var mConfig: OWConfig? = null

    /**
     * Built on first use, so the bundle holds whatever mConfig is at that moment. The return
     * listener finishes the whole activity, not just this page.
     */
    private val mDiscoveryFragment: DiscoveryFragment by lazy {
        val fragment = DiscoveryFragment().apply {
            setOWSettingBundle(this)
            setOnReturnListener {
                this@RXWallActivity.finish()
            }
        }
        fragment
    }
    private val mMyAppsFragment: MyAppsFragment by lazy {
        val fragment = MyAppsFragment().apply {
            setOWSettingBundle(this)
        }
        fragment
    }

    private lateinit var mViewPager: ViewPager
    private var mNavView: RXWallNavigation? = null
    private var mNoAuthView: View? = null

    /**
     * Fragments read the config under the "ow_config" key. A null mConfig still writes the key,
     * with a null value.
     */
    private fun setOWSettingBundle(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putParcelable("ow_config", mConfig)
        fragment.arguments = bundle
    }

    private fun initView() {
        mViewPager = findViewById(R.id.roulax_wall_viewpager)
        val fragmentAdapter = object: FragmentPagerAdapter(supportFragmentManager) {
            // Any position other than 0 or 1 falls back to the discovery page. With getCount at 2,
            // the pager only asks for positions 0 and 1.
            override fun getItem(position: Int): Fragment {
                when(position) {
                    0 -> {
                        return mDiscoveryFragment
                    }
                    1 -> {
                        return mMyAppsFragment
                    }
                    else ->  {
                        return mDiscoveryFragment
                    }
                }

            }

            override fun getCount(): Int {
                return 2
            }
        }
        mViewPager.adapter = fragmentAdapter

        val navView = findViewById<RXWallNavigation>(R.id.roulax_wall_nav_layer)
        navView.setViewPager(mViewPager)
        // Taps on the tab that is already selected are ignored. Moving to page 0 notifies both
        // fragments, while moving to page 1 notifies only the my-apps fragment. The presenter
        // hears of every real page change.
        navView.setOnNavClickListener { lastPosition, position ->
            if (lastPosition == position) {
                return@setOnNavClickListener
            }
            when (position) {
                0 -> {
                    mDiscoveryFragment.onNavToThisFragment()
                    mMyAppsFragment.onLeaveThisFragment()
                }
                1 -> {
                    mMyAppsFragment.onNavToThisFragment()
                }
            }
            mUsageStatsPermissionPresenter.onPageSelected(position)
        }
        mNavView = navView
    }

    /**
     * Lazy, so the presenter gets mConfig as read in onCreate. Its first real use is runChecks at
     * the end of onCreate.
     */
    private val mUsageStatsPermissionPresenter: PermissionPresenter<UsageStatsPermissionView> by lazy {
        UsageStatsPermissionPresenter(mConfig, this)
    }
    private var mUsageStatsView: UsageStatPermissionDialog? = null

    /**
     * The permission screen is not a window dialog. It is added as a full-screen overlay on the
     * activity's content, and the reference is kept so closeUsageStatsPermission and onResume can
     * find it.
     */
    override fun showUsageStatsPermission() {
        val usageStatPermissionDialog = UsageStatPermissionDialog(this).apply {
            this.setRejectListener {
                mUsageStatsPermissionPresenter.onUsageAccessRejected()
            }
            this.setAcceptListener {
                mUsageStatsPermissionPresenter.onUsageAccessAccepted(this@RXWallActivity)
            }
            // name and icon of the host app
            val otAppName = AppUtils.getAppName(this@RXWallActivity)
            val otAppIcon = AppUtils.getAppIcon(this@RXWallActivity)
            this.findViewById<ImageView>(R.id.roulax_usagestats_appicon)
                .setImageDrawable(otAppIcon)
            this.findViewById<TextView>(R.id.roulax_usagestats_appname)
                .setText(otAppName)
            val contentView = this.findViewById<TextView>(R.id.roulax_usagestats_content)
            val contentText = this.context.getString(R.string.roulax_permission_dialog_content)
            // The string resource is a format pattern, and the host app's name is filled into it.
            // For example, a pattern with one %s and app name X gives the text with X in that
            // place.
            val content = String.format(contentText, otAppName)
            contentView.text = content
        }
        mUsageStatsView = usageStatPermissionDialog
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.addContentView(mUsageStatsView, lp)
        usageStatPermissionDialog.startDemoAnimation()
    }

    /**
     * Detaches the overlay from whatever parent holds it and clears the reference. If nothing is
     * shown, it does nothing.
     */
    override fun closeUsageStatsPermission() {
        mUsageStatsView?.let {
            it.parent?.let {
                (it as ViewGroup).removeView(mUsageStatsView)
            }
            mUsageStatsView = null
        }
    }

    private val mTermesOfUsageDialog by lazy {
        TermsOfUsageDialog()
    }

    override fun showTermesOfUsage() {
        mTermesOfUsageDialog.show(this, {
            mUsageStatsPermissionPresenter.onTermsRejected()
        }, {
            mUsageStatsPermissionPresenter.onTermsAccepted(this)
        })
    }

    override fun closeTermesOfUsage() {
        mTermesOfUsageDialog.dismiss()
    }

    private val mSecConfirmTermesOfUsageDialog by lazy {
        TermsConfirmDialog()
    }
    override fun showSecConfirmTermesOfUsage() {
        // Passes an empty name when mConfig, owSetting or vcName is null. The first callback
        // confirms the rejection, and the second cancels it and hands the activity to the
        // presenter.
        mSecConfirmTermesOfUsageDialog.show(this, mConfig?.owSetting?.vcName?:"", {
            mUsageStatsPermissionPresenter.onTermsRejectConfirmed()
        }, {
            mUsageStatsPermissionPresenter.onTermsRejectCancelled(this)
        })
    }

    override fun closeSecConfirmTermesOfUsage() {
        mSecConfirmTermesOfUsageDialog.dismiss()
    }

    override fun showCheating() {
        mCheatingDialog.show(this, {
            mUsageStatsPermissionPresenter.onCheatingConfirmed()
        })
    }

    private val mCheatingDialog by lazy {
        CheatDialog()
    }

    override fun closeCheating() {
        mCheatingDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra may be missing; then tracking is not given common info, and the fragments and
        // presenter receive a null config.
        mConfig = intent.getParcelableExtra(RXWallImpl.CONFIG_INTENT)
        mConfig?.let {
            OWTracker.getInstance().setCommonInfo(
                it.appIdValue, it.unitIdValue, it.userId, it.channel)
            TrackManager.instance.setConfig(it)
        }

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(ResourceHelper.getLayoutId(this, "roulax_activity_wall"))
        // The pager and the fragments are set up before the checks, because the presenter may call
        // back into jumpToOfferWall, which uses both fragments.
        initView()
        mUsageStatsPermissionPresenter.runChecks(this)
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume right after onCreate. If the first runChecks showed
        // the overlay, it is removed here and the checks run again, so the presenter decides
        // afresh whether to show it.
        if (mUsageStatsView != null) {
            closeUsageStatsPermission()
            mUsageStatsPermissionPresenter.runChecks(this)
        }
        OfferWallManager.onWallResumed()
    }

    override fun close() {
        finish()
    }

    /**
     * A true impression loads the discovery list and tells the my-apps page that permission is
     * held. Otherwise the discovery page shows an error chosen by noImpressionResult.
     */
    override fun jumpToOfferWall(impression: Boolean, noImpressionResult: Int) {
        if (impression) {
            mDiscoveryFragment.initContentList()
            mMyAppsFragment.setPermissionGot()
        } else {
            mDiscoveryFragment.showErrorNoData(noImpressionResult)
        }
    }

}
