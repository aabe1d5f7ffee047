/*
 * Shows a list of OnGoingBean items supplied by its presenter, switching between a data group and
 * a no-data group as results arrive. The presenter gets this fragment as its view and calls back
 * into onCompletedListLoaded, onNoData and the loading dialog methods. Item exposure is measured
 * when scrolling stops or when the parent calls onCustomResume, and is cancelled on drag or on
 * onCustomPause. A fully exposed item is passed on to the presenter's updateItem, and the optional
 * callback runs once the views are built.
 */
package com.alrebex.ow.mvp.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.presenter.impl.CompletedPresenterImpl
import com.alrebex.ow.mvp.view.CompletedView
import com.alrebex.ow.mvp.view.dialog.QADialog
import com.alrebex.ow.mvp.view.fragment.adapter.CompletedAdapter
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.widget.LoadingDialog

internal class CompletedFragment(): Fragment(), CompletedView {

    /**
     * Only set through the secondary constructor; a fragment re-created by the framework through
     * the empty constructor has no callback, so nothing runs after its views are built.
     */
    private var mOnViewCreatedCallback: (() -> Unit)? = null

    /**
     * The config goes into the "ow_config" argument, so the framework can re-create this tab.
     */
    constructor(owConfig: OWConfig, onViewCreatedCallback: (() -> Unit)? = null) : this() {
        arguments = Bundle().apply { putParcelable(RXWallImpl.CONFIG_INTENT, owConfig) }
        mOnViewCreatedCallback = onViewCreatedCallback
    }

    /**
     * Read on first use; the !! means reading it with no arguments, or with no config stored under
     * that key, throws.
     */
    private val mOWConfig: OWConfig by lazy { requireArguments().getParcelable<OWConfig>(RXWallImpl.CONFIG_INTENT)!! }

    private val mPresenter: CompletedPresenterImpl by lazy { CompletedPresenterImpl(this, mOWConfig) }

    private val mAdapter by lazy {
        CompletedAdapter(requireContext(), mOWConfig)
    }

    private lateinit var mNoDataGroup: Group
    private lateinit var mDataGroup: ViewGroup
    private var mRecyclerView: RecyclerView? = null

    private lateinit var mQADialog: QADialog

    private val mLoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private fun initView(pRootView: View) {
        val rv = pRootView.findViewById<RecyclerView>(R.id.roulax_completed_rv)
        // Only full exposure reaches the presenter, with the item's adapter position; partial
        // exposure is ignored.
        mAdapter.setOnItemExposureListener(object :
            ExposureManager.ExposureListener<OnGoingBean> {
            override fun onItemExposure(position: Int, item: OnGoingBean)  {
            }

            override fun onItemCompleteExposure(position: Int, item: OnGoingBean) {
                mPresenter.updateItem(position, item)
            }
        })
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Exposure is measured once the list comes to rest, and pending work is cancelled
                // as soon as the user drags; the settling state changes nothing.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        mAdapter.calculateExposure(rv)
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        mAdapter.cancelExposureTask()
                    }
                }
            }
        })
        // Kept nullable so that onCustomResume does nothing when the parent calls it before the
        // view exists.
        mRecyclerView = rv

        mNoDataGroup = pRootView.findViewById(R.id.roulax_completed_nodata_group)
        mDataGroup = pRootView.findViewById(R.id.roulax_completed_data_group)
        // Both support views log the same click event with the config's unit and resource ids and
        // open the one shared help dialog, which is assigned in onViewCreated only after initView
        // returns.
        pRootView.findViewById<TextView>(R.id.roulax_completed_support).setOnClickListener {
            EventTracker.trackEvent(
                "ow_sp_button_click",
                mOWConfig.unitIdValue,
                mOWConfig.resourceIdValue
            )
            mQADialog.show()
        }
        pRootView.findViewById<TextView>(R.id.roulax_completed_support_2).setOnClickListener {
            EventTracker.trackEvent(
                "ow_sp_button_click",
                mOWConfig.unitIdValue,
                mOWConfig.resourceIdValue
            )
            mQADialog.show()
        }
    }

    override fun hideLoadingDialog() {
        mLoadingDialog.hideLoading()
    }

    /**
     * Uses the groups found in initView, so the presenter must call this, like onNoData, only
     * after the view is created.
     */
    override fun onCompletedListLoaded(pList: List<OnGoingBean>) {
        mDataGroup.visibility = View.VISIBLE
        mNoDataGroup.visibility = View.GONE
        mAdapter.setData(pList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hint starts false, so onResume and onPause skip the exposure work until the fragment
        // is marked visible; otherwise the parent drives it through onCustomResume and
        // onCustomPause.
        userVisibleHint = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.roulax_wall_fragment_completed, container, false)

    fun onCustomPause() {
        mAdapter.cancelExposureTask()
    }

    fun onCustomResume() {
        mRecyclerView?.let { mAdapter.calculateExposure(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter.onDestroy()
    }

    override fun onNoData() {
        mDataGroup.visibility = View.GONE
        mNoDataGroup.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) onCustomPause()
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) onCustomResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Runs once the list and groups are set up; the help dialog is created only after it
        // returns.
        mOnViewCreatedCallback?.invoke()
        mQADialog = QADialog(requireActivity(), mOWConfig)
    }

    override fun showLoadingDialog() {
        mLoadingDialog.showLoading()
    }
}
