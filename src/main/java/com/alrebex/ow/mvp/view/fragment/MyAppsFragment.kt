/*
 * Hosts a two-page pager whose pages are an OnGoingFragment and a CompletedFragment, and relays
 * its presenter's results to the page they belong to. Apart from onCustomResume, which loads usage
 * directly, loading waits for two flags, permission and the completed page's view, and whichever
 * arrives last triggers loadUsage, through setPermissionGot or through AllViewsCreatedCallback.
 * Tab switches pause the page left and resume the page shown, while the parent screen calls
 * onNavToThisFragment and onLeaveThisFragment to do the same for this fragment and its current
 * page. Keyed observers, registered after the views, feed usage, reload and refresh events to the
 * presenter.
 */
package com.alrebex.ow.mvp.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alrebex.open.R
import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.core.manager.RewardManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.presenter.impl.TaskListPresenterImpl
import com.alrebex.ow.mvp.view.MyAppsView
import com.alrebex.ow.widget.RXWallMyAppsNavigation
import com.alrebex.ow.widget.LoadingDialog
import com.bumptech.glide.Glide
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.AppLifecycleManager
import com.alrebex.ow.bus.RXObserver

class MyAppsFragment : RXBusFragment(), MyAppsView {

    /**
     * Both flags together gate loadUsage; each setter checks the other one, so the load happens
     * when the second of them becomes true.
     */
    internal var mHasPermission = false
    internal var mHasAllFragmentViewCreated = false

    internal val mPresenter by lazy {
        TaskListPresenterImpl(this, mOWConfig)
    }

    private val mLoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    /**
     * Lazy single instances: getItem hands the pager these same objects, so calls made on them
     * here reach the pages it shows.
     */
    private val mOnGoingFragment: OnGoingFragment by lazy {
        OnGoingFragment(mOWConfig)
    }

    private val mCompletedFragment: CompletedFragment by lazy {
        CompletedFragment(mOWConfig, AllViewsCreatedCallback(this))
    }

    private lateinit var mOWConfig: OWConfig
    private lateinit var mViewPager: ViewPager
    private lateinit var mNavigationBar: RXWallMyAppsNavigation

    override fun dismissLoadingDialog() {
        mLoadingDialog.hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userVisibleHint = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.roulax_wall_fragment_myapps, container, false)
        return view
    }

    @Suppress("DEPRECATION")
    private fun initView(pRootView: View) {
        val vp = pRootView.findViewById<ViewPager>(R.id.roulax_myapps_vp)
        // Children are added to childFragmentManager, so they live and go with this fragment.
        val fm = childFragmentManager
        vp.adapter = object : FragmentPagerAdapter(fm) {
            override fun getItem(position: Int): Fragment {
                // getCount is 2, so only 0 and 1 occur; any other index falls back to the first
                // page.
                return when (position) {
                    0 -> mOnGoingFragment
                    1 -> mCompletedFragment
                    else -> mOnGoingFragment
                }
            }

            override fun getCount(): Int = 2
        }
        mViewPager = vp
        val navigationBar = pRootView.findViewById<RXWallMyAppsNavigation>(R.id.roulax_myapps_navigation)
        navigationBar.bindViewPager(mViewPager)
        // Child pages are paused and resumed before the presenter hears of the tab change.
        navigationBar.setOnNavClickListener { from, to ->
            handleChildLifeCycle(from, to)
            mPresenter.onTabChanged(from, to)
        }
        mNavigationBar = navigationBar
        val iv = pRootView.findViewById<ImageView>(R.id.roulax_myapps_banner)
        // With no setting or no image URL the banner is left as laid out; Glide.with(iv) ties the
        // request to the view's lifecycle.
        val url = mOWConfig.getSetting()?.appImage
        if (url != null) {
            Glide.with(iv).load(url).into(iv)
        }
    }

    fun onLeaveThisFragment() {
        // Besides this fragment's own pause hook, which is empty, only the page at the current
        // index is paused; any index other than 0 or 1 pauses no page.
        val index = mNavigationBar.getCurrentIndex()
        onCustomPause()
        when (index) {
            0 -> mOnGoingFragment.onCustomPause()
            1 -> mCompletedFragment.onCustomPause()
        }
    }

    fun onNavToThisFragment() {
        val index = mNavigationBar.getCurrentIndex()
        // The impression is tracked before usage is reloaded through onCustomResume and before the
        // current page resumes its exposure tracking.
        mPresenter.trackTabImpression(index)
        onCustomResume()
        when (index) {
            0 -> mOnGoingFragment.onCustomResume()
            1 -> mCompletedFragment.onCustomResume()
        }
    }

    private fun onCustomPause() {

    }

    private fun onCustomResume() {
        mPresenter.loadUsage()
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) {
            onCustomPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            onCustomResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // If there are no arguments or no config, the !! throws and the catch logs it;
            // initView and initObserver are then skipped, leaving mOWConfig, mViewPager and
            // mNavigationBar unset.
            mOWConfig = arguments?.getParcelable<OWConfig>("ow_config")!!
            initView(view)
            initObserver()
        } catch (e: Exception) {
            RXLogUtil.e("OWConfig must not be null!!!")
            e.printStackTrace()
        }
    }

    fun setPermissionGot() {
        mHasPermission = true
        if (mHasAllFragmentViewCreated) {
            mPresenter.loadUsage()
        }
    }

    override fun showCompletedFragmentList(pResultList: List<OnGoingBean>) {
        mCompletedFragment.onCompletedListLoaded(pResultList)
    }

    override fun showCompletedFragmentNoData() {
        mCompletedFragment.onNoData()
    }

    /**
     * Uses the application-wide context from AppLifecycleManager rather than the fragment's,
     * passes the reward as a decimal string, and passes the setting's vcName, which is null when
     * there is no setting.
     */
    override fun showEventFinishedNotification(pBean: OnGoingBean, pRewardValue: Int) {
        RewardManager.showRewardNotification(
            context = AppLifecycleManager.getInstance().context,
            rewardValue = pRewardValue.toString(),
            rewardUnit = mOWConfig.getSetting()?.vcName,
            taskIcon = pBean.taskIcon
        )
    }

    override fun showLoadingDialog() {
        mLoadingDialog.showLoading()
    }

    override fun showOnGoingFragmentList(pResultList: List<OnGoingBean>) {
        mOnGoingFragment.onOnGoingListLoaded(pResultList)
    }

    override fun showOnGoingFragmentNoData() {
        mOnGoingFragment.onNoData()
    }

    private fun initObserver() {
        // ma_rlt applies only non-null usage; ma_rle reloads on every change, even a null or false
        // value; cd_frl refreshes on any non-null value, false included.
        registerFragmentObserverStick("ma_rlt", object : RXObserver<UsageBean>() {
            override fun onChanged(value: UsageBean?) {
                value?.let { mPresenter.applyUsage(it) }
            }
        })
        registerFragmentObserverStick("ma_rle", object : RXObserver<Boolean>() {
            override fun onChanged(value: Boolean?) {
                mPresenter.reload()
            }
        })
        registerFragmentObserverStick("cd_frl", object : RXObserver<Boolean>() {
            override fun onChanged(value: Boolean?) {
                value?.let { mPresenter.onRefresh() }
            }
        })
    }

    private fun handleChildLifeCycle(oldIndex: Int, newIndex: Int) {
        // Selecting the current tab again changes nothing; otherwise the new page resumes and the
        // other pauses, which covers only indexes 0 and 1.
        if (oldIndex == newIndex) return
        when (newIndex) {
            0 -> {
                mOnGoingFragment.onCustomResume()
                mCompletedFragment.onCustomPause()
            }
            1 -> {
                mCompletedFragment.onCustomResume()
                mOnGoingFragment.onCustomPause()
            }
        }
    }

}
