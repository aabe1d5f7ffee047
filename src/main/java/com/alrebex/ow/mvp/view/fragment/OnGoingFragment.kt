/*
 * Shows the user's ongoing tasks in a list and acts as the OnGoingView that OnGoingPresenter
 * drives. The presenter pushes results back through onOnGoingListLoaded, onNoData, the loading
 * calls and showTimeLimitDialog. The adapter's callbacks route item clicks, exposures and
 * time-lock taps to the presenter for app opening and tracking. Exposure measurement starts when
 * scrolling stops or the host calls onCustomResume. It is cancelled on drag, on pause and on
 * destroy. The config is read lazily from the fragment arguments.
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
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.presenter.impl.OnGoingPresenter
import com.alrebex.ow.mvp.view.OnGoingView
import com.alrebex.ow.mvp.view.dialog.QADialog
import com.alrebex.ow.mvp.view.fragment.adapter.OnGoingAdapter
import com.alrebex.ow.track.EventTracker
import com.alrebex.ow.widget.LoadingDialog
import com.alrebex.ow.widget.TaskStatusQuesView
import com.alrebex.ow.widget.MyAppsTimeLimitDialog

class OnGoingFragment(): Fragment(), OnGoingView {

    /**
     * The config goes into the "ow_config" argument, so the framework can re-create this tab.
     */
    constructor(owConfig: OWConfig) : this() {
        arguments = Bundle().apply { putParcelable(RXWallImpl.CONFIG_INTENT, owConfig) }
    }

    /**
     * Throws on first access if the arguments or the config entry are missing, so the fragment
     * must be built through the config constructor.
     */
    private val mOWConfig: OWConfig by lazy { requireArguments().getParcelable<OWConfig>(RXWallImpl.CONFIG_INTENT)!! }

    private val mLoadingDialog : LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    /**
     * Built on first use, after the arguments are set, so the presenter must not touch views
     * until the fragment's view callbacks have run.
     */
    private val mPresenter by lazy { OnGoingPresenter(this, mOWConfig) }
    private lateinit var mNoDataGroup: Group
    private var mRecyclerView: RecyclerView? = null
    private lateinit var mDataGroup: ViewGroup
    private lateinit var mQADialog: QADialog

    /**
     * Built on first access, which is initView, so it needs an attached context; every callback
     * below forwards to the presenter, the bus or the activity.
     */
    private val mListAdapter : OnGoingAdapter by lazy {

        OnGoingAdapter(requireContext(), mOWConfig).apply {

            // Both button types open the same package, any other action type opens nothing, and
            // the click is tracked after the when for every type.
            setOnItemClickListener { position, item, type ->

                when(type) {

                    OnGoingAdapter.ClickAction.BIG_BUTTON -> {

                        mPresenter.openApp(requireContext(), item.packageName, position, item)
                    }
                    OnGoingAdapter.ClickAction.SMALL_BUTTON -> {

                        mPresenter.openApp(requireContext(), item.packageName, position, item)
                    }

                    else -> { /* ignore */ }
                }

                mPresenter.trackClickAction(item, position, type)
            }

            // Only complete exposures are reported to the presenter; partial exposures are
            // ignored.
            setOnItemExposureListener(object: ExposureManager.ExposureListener<OnGoingBean> {
                override fun onItemCompleteExposure(position: Int, item: OnGoingBean) {

                    mPresenter.trackTaskImpression(item, position)
                }

                override fun onItemExposure(position: Int, item: OnGoingBean) {
                }
            })

            setCountdownListener{

                // When a countdown finishes, true is posted under the "cd_frl" bus key for
                // whichever observers listen on it.
                RXBus.getObservable("cd_frl").setValue(true)
            }

            setTaskTimeLockClickListener { position, onGoingBean ->

                mPresenter.trackTimeButtonClick(onGoingBean, position)
            }

            // Overlays a full-screen question view (-1 is MATCH_PARENT) on the activity content;
            // nothing happens if the fragment is detached, and any failure is only printed.
            mOnClickQues = { lus_uri, lus_url ->

                activity?.let {

                    try {

                        it.addContentView(
                            TaskStatusQuesView(it, lus_uri, lus_url), ViewGroup.LayoutParams(-1,-1)
                        )

                    } catch ( ex: Exception ) {

                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts as not visible, so onResume and onPause skip exposure work until the host sets
        // the hint to true.
        userVisibleHint = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.roulax_wall_fragment_ongoing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    private fun initView(rootView: View) {

        // A new QADialog is created each time the view is built, and both support links below
        // share it.
        mQADialog = QADialog(requireActivity(), mOWConfig)

        val ongoingList = rootView.findViewById<RecyclerView>(R.id.roulax_ongoing_rv).apply {
            adapter = mListAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Recalculate exposure once scrolling stops, cancel it while dragging
        ongoingList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> mListAdapter.calculateExposure(ongoingList)
                    RecyclerView.SCROLL_STATE_DRAGGING -> mListAdapter.cancelExposureTask()
                }
            }
        })
        ongoingList.itemAnimator?.apply {
            // Item changes are applied without a cross-fade, so rebinding a row, for example to
            // refresh a countdown, does not flicker.
            changeDuration = 0
        }
        // Kept nullable so onCustomResume is a no-op if called before the view exists.
        mRecyclerView = ongoingList

        mNoDataGroup = rootView.findViewById(R.id.roulax_ongoing_nodata_group)
        mDataGroup = rootView.findViewById(R.id.roulax_ongoing_data_group)

        rootView.findViewById<TextView>(R.id.roulax_ongoing_support).setOnClickListener {

            EventTracker.trackEvent("ow_sp_button_click", mOWConfig.unitIdValue, mOWConfig.resourceIdValue)
            mQADialog.show()
        }

        rootView.findViewById<TextView>(R.id.roulax_ongoing_support_2).setOnClickListener {

            EventTracker.trackEvent("ow_sp_button_click", mOWConfig.unitIdValue, mOWConfig.resourceIdValue)
            mQADialog.show()
        }
    }

    /**
     * Each call builds a fresh dialog; confirming tracks the click then dismisses, and the
     * impression is tracked right after show.
     */
    override fun showTimeLimitDialog(position: Int, item: OnGoingBean) {

        val mTimeCountDialog = MyAppsTimeLimitDialog()
        mTimeCountDialog.show(requireActivity()) {

            mPresenter.trackTotalTimePopupConfirmClick(item, position)
            mTimeCountDialog.dismiss()
        }
        mPresenter.trackTotalTimePopupImpression(item, position)
    }

    override fun showLoadingDialog() {

        mLoadingDialog.showLoading()
    }

    override fun hideLoadingDialog() {

        mLoadingDialog.hideLoading()
    }

    /**
     * Requires initView to have run, since both groups are lateinit and are toggled opposite to
     * onOnGoingListLoaded.
     */
    override fun onNoData() {
        mDataGroup.visibility = View.GONE
        mNoDataGroup.visibility = View.VISIBLE
    }

    /**
     * Hooks for the host to start exposure when this tab becomes visible and to stop it when it is
     * hidden.
     */
    fun onCustomResume() {
        mRecyclerView?.let {
            mListAdapter.calculateExposure(it)
        }
    }

    fun onCustomPause() {
        mListAdapter.cancelExposureTask()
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

    override fun onDestroy() {
        // Touching the lazy adapter here creates it if no view was ever built, so the adapter is
        // always released before the fragment finishes destroying.
        mListAdapter.onDestroy()
        super.onDestroy()
    }

    override fun onOnGoingListLoaded(pList: List<OnGoingBean>) {
        mDataGroup.visibility = View.VISIBLE
        mNoDataGroup.visibility = View.GONE
        // An empty list still shows the data group; only onNoData switches to the empty state.
        mListAdapter.setData(pList)
    }

}
