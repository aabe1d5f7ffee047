/*
 * Shows a pull-to-refresh list of discovery items, hands loading, launching and tracking to a
 * presenter, and gets results back through the DiscoveryView callbacks. onViewCreated reads the
 * config from the arguments, builds the views, loads if a load was already requested, and then
 * subscribes to two bus channels. The presenter answers a reload with setOfferList,
 * addMoreOfferList, noData or noMoreData. setOfferList arms a one-shot layout listener that ends
 * the loading state, enables both refresh directions and starts exposure timing. While an item
 * launches, a transparent full-screen mask blocks input until the presenter's callback runs.
 */
package com.alrebex.ow.mvp.view.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.alrebex.open.R
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.bus.RXObserver
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.DiscoveryItem
import com.alrebex.ow.mvp.presenter.DiscoveryPresenter
import com.alrebex.ow.mvp.presenter.impl.DiscoveryPresenterImpl
import com.alrebex.ow.mvp.view.DiscoveryView
import com.alrebex.ow.mvp.view.dialog.DiscoveryDetailDialog
import com.alrebex.ow.mvp.view.dialog.QADialog
import com.alrebex.ow.mvp.view.fragment.adapter.DiscoveryRecycleViewAdapter
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.widget.LoadingDialog
import com.alrebex.ow.widget.NoDataView
import com.alrebex.ow.widget.TimeLimitDialog
import com.alrebex.ow.widget.refresh.PullRefreshLayout
import com.alrebex.ow.widget.refresh.RefreshListener
import com.bumptech.glide.Glide
import com.alrebex.rcommonlib.utils.RXLogUtil

internal class DiscoveryFragment : RXBusFragment(), DiscoveryView, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Lazy, and it dereferences mOWConfig with !!, so the first use before onViewCreated has
     * stored the config throws a NullPointerException.
     */
    private val mDiscoveryPresenter: DiscoveryPresenter<DiscoveryView> by lazy {
        DiscoveryPresenterImpl(this, mOWConfig!!)
    }

    private lateinit var mRefreshView: PullRefreshLayout
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mNoDataView: NoDataView
    private lateinit var mErrorNoDataView: View
    private lateinit var mQADialog: QADialog

    private var mDetailDialog: DiscoveryDetailDialog? = null
    private var mOWConfig: OWConfig? = null
    private var mOnReturnListener: (() -> Unit)? = null
    private var mAdapter: DiscoveryRecycleViewAdapter? = null
    private var mHasLayout = false
    /**
     * Set by initContentList. If it is true when the view is created, the load runs then, and it
     * also stops the "dic_err_nodata" observer from changing the panels.
     */
    private var canLoad = false
    private var maskView: View? = null

    private var mLoadingView: LoadingDialog? = null

    private lateinit var mTimeLimitDialog: TimeLimitDialog

    /**
     * Reset to -1 on each load and set to 1 or 2 by the "dic_err_nodata" channel; the return click
     * reports it.
     */
    private var noImpressionResult: Int = -1

    private fun initObserver() {
        registerFragmentObserverStick("bc_ri", object : RXObserver<UnActionTask>() {
            override fun onChanged(value: UnActionTask?) {
                // A null adapter or a null task is ignored; the removal runs while holding the
                // adapter object's monitor.
                mAdapter?.let { adapter ->
                    synchronized(adapter) {
                        value?.let {
                            mDiscoveryPresenter.removeTaskItem(adapter.data, it)
                        }
                    }
                }
            }
        })

        registerFragmentObserver("dic_err_nodata", object : RXObserver<Int>() {
            override fun onChanged(value: Int?) {
                // Once a load has started, posted error codes are ignored, so the panels no longer
                // change.
                if (canLoad) {
                    return
                }
                // Value 1 shows the error panel and 2 shows the empty panel. Any other value
                // changes nothing, not even noImpressionResult; for example, posting 2 before any
                // load shows mNoDataView and stores 2.
                if (value !== null && value == 1) {
                    noImpressionResult = value
                    mErrorNoDataView.visibility = View.VISIBLE
                    mNoDataView.visibility = View.GONE
                } else if (value !== null && value == 2) {
                    noImpressionResult = value
                    mNoDataView.visibility = View.VISIBLE
                    mErrorNoDataView.visibility = View.GONE
                }
            }
        })
    }

    private fun initView(parent: View) {
        // Needs mOWConfig to be set, which onViewCreated does before calling initView.
        mQADialog = QADialog(requireActivity(), mOWConfig!!)

        mRecyclerView = parent.findViewById(R.id.roulax_discovery_recyclerview)
        mNoDataView = parent.findViewById(R.id.roulax_discovery_nodata)
        mErrorNoDataView = parent.findViewById(R.id.roulax_discovery_error_nodata)
        mScrollView = parent.findViewById(R.id.roulax_discovery_scrollview)

        mAdapter = DiscoveryRecycleViewAdapter(mOWConfig!!, mRecyclerView).apply {

            setOnItemPlayNowClickListener { position, discoveryItem ->
                mDiscoveryPresenter.trackTaskButtonClick(position, discoveryItem)
                // FROM_ITEM_PLAYNOW makes handlePlayNow take the list-row branch when the
                // presenter calls back.
                mDiscoveryPresenter.openDiscoveryItem(requireContext(), DiscoveryView.FROM_ITEM_PLAYNOW, position, discoveryItem)
            }

            setOnItemToDetailClickListener { position, discoveryItem ->
                showTaskDetail(position, discoveryItem)
            }
            setOnItemExposureListener(object : ExposureManager.ExposureListener<DiscoveryItem> {

                // Impressions are tracked only for complete exposure; onItemExposure below does
                // nothing.
                override fun onItemCompleteExposure(position: Int, item: DiscoveryItem) {
                    mDiscoveryPresenter.trackTaskImpression(position, item)
                }

                override fun onItemExposure(position: Int, item: DiscoveryItem) {
                }
            })
        }.also {
            mRecyclerView.adapter = it
        }

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pending exposure work is cancelled when a drag starts and is recalculated once
                // scrolling settles.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        mAdapter?.cancelExposureTask()
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        mAdapter?.calculateExposure()
                    }

                }
            }
        })

        parent.findViewById<View>(R.id.roulax_discovery_return).setOnClickListener {
            mDiscoveryPresenter.trackReturnClick(noImpressionResult)
            mOnReturnListener?.invoke()
        }


        // The inflated root must be a PullRefreshLayout; otherwise the cast throws, and
        // onViewCreated's catch handles it.
        mRefreshView = (parent as PullRefreshLayout).apply {
            setOnRefreshListener(object : RefreshListener {

                override fun onPullDownRefresh() {
                    mDiscoveryPresenter.reload(requireContext())
                }

                override fun onPullUpRefresh() {
                    mDiscoveryPresenter.loadMore(requireContext())
                }
            })
            // The refresh mode changes later: noData and noMoreData switch it to pulling down only,
            // and the first layout after data arrives switches it to both ways.
            setMode(PullRefreshLayout.MODE_DISABLED)
        }
        mLoadingView = LoadingDialog(requireContext())

        //add roulax_discovery_banner image
        val ivBanner: ImageView = parent.findViewById(R.id.roulax_discovery_banner)
        // The banner loads only when the config, its owSetting and its appImage are all non-null.
        if (mOWConfig != null) {
            val publisher = mOWConfig!!.owSetting
            if (publisher != null) {
                val url = publisher.appImage
                if (url != null) {
                    Glide.with(ivBanner).load(url).into(ivBanner)
                }
            }
        }
        parent.findViewById<TextView>(R.id.roulax_discovery_support).setOnClickListener {
            EventTracker.trackEvent("ow_sp_button_click", mOWConfig?.unitIdValue, mOWConfig?.resourceIdValue)
            mQADialog.show()
        }
    }

    /**
     * Can run before the view exists. It then only sets canLoad and returns because the config is
     * still null, and onViewCreated repeats the call.
     */
    fun initContentList() {
        showLoading()
        canLoad = true
        noImpressionResult = -1
        if (mOWConfig == null) {
            return
        }
        mRecyclerView.visibility = View.VISIBLE
        mNoDataView.visibility = View.GONE
        mErrorNoDataView.visibility = View.GONE
        context?.let {
            mDiscoveryPresenter.reload(it)
        }
    }

    override fun showTaskDetail(position: Int, discoveryItem: DiscoveryItem) {
        mDiscoveryPresenter.trackTaskDetailImpression(position, discoveryItem)
        // Only the most recently opened dialog is kept; handlePlayNow's non-list branch shows its
        // loading state on this one.
        mDetailDialog = DiscoveryDetailDialog(requireActivity(), this, discoveryItem, mOWConfig!!, position).apply {
            show()
        }
    }

    override fun addMoreOfferList(list: List<DiscoveryItem>) {
        mAdapter?.addData(list)
        mRefreshView.finishRefreshing()
    }

    override fun setOfferList(list: List<DiscoveryItem>) {
        mAdapter?.setData(list.toMutableList())
        // The listener fires on the next layout pass, after the new rows are in place; see
        // onGlobalLayout.
        mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }


    override fun handlePlayNow(from: Int, posi: Int, item: DiscoveryItem) {
        if (from == DiscoveryView.FROM_ITEM_PLAYNOW) {
            // posi is used as a child index of the RecyclerView to find the row whose loading
            // indicator is shown.
            val holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(posi))
            mAdapter!!.showPlayLoading(requireContext(), holder)
            addMaskView()
            // jumpType falls back to 2 when owSetting or its jumpType is null. Only result 1
            // submits the item, but every result closes the row loading and removes the mask.
            mDiscoveryPresenter.launchItemWithCallback(requireContext(),
                mOWConfig!!.owSetting?.jumpType ?: 2,
                item,
                posi
            ) { result ->
                if (result == 1) {
                    mDiscoveryPresenter.submitItem(item)
                }
                mAdapter!!.closePlayLoading(holder)
                removeMaskView()
            }
        } else {
            // Captured locally so the callback hides the same dialog even if mDetailDialog is
            // replaced later; with no dialog, nothing launches.
            val dialog = mDetailDialog
            dialog?.apply {
                showLoading()
                addMaskView()
                mDiscoveryPresenter.launchItemWithCallback(
                    requireContext(),
                    mOWConfig!!.owSetting?.jumpType ?: 2,
                    item,
                    posi
                ) { result ->
                    if (result == 1) {
                        mDiscoveryPresenter.submitItem(item)
                    }
                    dialog.hideLoading()
                    removeMaskView()
                }
            }
        }
    }

    override fun showTimeLimitDialog(
        context: Context,
        from: Int,
        position: Int,
        item: DiscoveryItem
    ) {
        // A new dialog is made on each call. Its confirm action dismisses it, tracks the click and
        // then continues with handlePlayNow using the same arguments.
        mTimeLimitDialog = TimeLimitDialog()
        mTimeLimitDialog.show(requireActivity()) {
            mTimeLimitDialog.dismiss()
            mDiscoveryPresenter.trackTotalTimePopupConfirmClick(position, item)
            handlePlayNow(from, position, item)
        }
        mDiscoveryPresenter.trackTotalTimePopupImpression(position, item)
    }

    override fun addMaskView() {
        val mask = View(requireContext())
        // Fully transparent, and the empty click listener takes taps, so the screen underneath
        // cannot be used while the mask is attached.
        mask.setBackgroundColor(Color.parseColor("#00FFFFFF"))
        mask.setOnClickListener { }
        maskView = mask
        requireActivity().addContentView(
            mask,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun removeMaskView() {
        maskView?.let {
            // A mask that has no parent keeps its reference, so maskView is not cleared in that
            // case.
            if (it.parent == null) {
                return@let
            }
            (it.parent as ViewGroup).removeView(it)
            maskView = null
        }
    }

    override fun noData() {
        hideLoading()
        mNoDataView.visibility = View.VISIBLE
        mRecyclerView.visibility = View.GONE
        // Pull-up is turned off while the list is empty, and pull-down is left on so the user can
        // retry a reload.
        mRefreshView.setMode(PullRefreshLayout.MODE_PULL_DOWN)
        mRefreshView.finishRefreshing()
    }

    override fun noMoreData() {
        Toast.makeText(requireContext(), "No more data", Toast.LENGTH_SHORT).show()
        // After the last page, only pull-down refresh stays enabled.
        mRefreshView.setMode(PullRefreshLayout.MODE_PULL_DOWN)
        mRefreshView.finishRefreshing()
    }

    override fun noNeedRefresh() {
        mRefreshView.finishRefreshing()
    }

    override fun showLoading() {
        mLoadingView?.showLoading()
    }

    override fun hideLoading() {
        mLoadingView?.hideLoading()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.roulax_wall_fragment_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A missing "ow_config" argument throws here. The catch logs it, and the views, the
            // load and the observers are then all left unset.
            mOWConfig = arguments?.getParcelable<OWConfig>("ow_config")!!
            initView(view)
            // True only if initContentList was called before the view existed.
            if (canLoad) {
                initContentList()
            }
            initObserver()
        } catch (e: Exception) {
            RXLogUtil.e("OWConfig must not be null!!!")
            e.printStackTrace()
        }
    }

    /**
     * Runs once per setOfferList: it marks the first layout, enables both refresh directions, and
     * recalculates exposure for the new rows.
     */
    override fun onGlobalLayout() {
        mHasLayout = true
        hideLoading()
        mRefreshView.setMode(PullRefreshLayout.MODE_BOTH)
        mRefreshView.finishRefreshing()
        mAdapter?.reCalculateExposure()
        mAdapter?.calculateExposure()
        // Removed at once so later layout passes do not repeat this work.
        mRefreshView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Exposure resumes only after the first layout and only while the fragment is marked
        // visible to the user.
        if (mHasLayout && userVisibleHint) {
            mAdapter?.calculateExposure()
        }
    }

    override fun onPause() {
        super.onPause()
        mAdapter?.cancelExposureTask()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the first layout there is no exposure work to cancel. Becoming visible does not
        // restart it here; onResume and onNavToThisFragment do that.
        if (!mHasLayout) {
            return
        }

        if (!isVisibleToUser) {
            mAdapter?.cancelExposureTask()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
    }

    fun onNavToThisFragment() {
        // Asks the presenter to refresh and then rechecks which rows are exposed.
        mDiscoveryPresenter.refresh()
        mAdapter?.calculateExposure()
    }

    fun setOnReturnListener(listener: () -> Unit) {
        mOnReturnListener = listener
    }

    fun showErrorNoData(noImpressionResult: Int) {
        // Delivered to the "dic_err_nodata" observer, which changes the panels only if
        // initObserver has run and no load has started.
        RXBus.getObservable("dic_err_nodata").post(noImpressionResult)
    }
}
