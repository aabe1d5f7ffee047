/*
 * Reports an impression event for a completed-task card, tagging it with the configured unit and
 * resource ids and with the card's task, offer and type.
 */
package com.alrebex.ow.mvp.presenter.impl

import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.presenter.CompletedPresenter
import com.alrebex.ow.mvp.view.CompletedView
import com.alrebex.ow.track.EventTracker
import java.lang.ref.WeakReference

class CompletedPresenterImpl(pView: CompletedView, mOWConfig: OWConfig) : CompletedPresenter {
    private val config = mOWConfig
    private var viewRef: WeakReference<CompletedView> = WeakReference(pView)
    /**
     * Only the tracking event is sent here; the view is not called.
     */
    override fun updateItem(position: Int, onGoingBean: OnGoingBean) {
        val unitId = config.unitIdValue
        val resId = config.resourceIdValue
        // card_id is 1-based, so position 0 is reported as card 1.
        EventTracker.trackEventWithParams(
            "ow_cp_task_impression", unitId, resId, mapOf(
                "task_id" to onGoingBean.taskId,
                "offer_id" to onGoingBean.offerId,
                "card_id" to position + 1,
                "tasktype" to onGoingBean.taskType
            )
        )
    }
}
