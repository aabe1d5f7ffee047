/*
 * Presenter contract for OnGoingView that covers opening an app by package name and tracking
 * impressions and clicks, each tied to an OnGoingBean and its list position.
 */
package com.alrebex.ow.mvp.presenter

import android.content.Context
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.view.OnGoingView
import com.alrebex.ow.mvp.view.fragment.adapter.OnGoingAdapter.ClickAction

interface OnGoingItemPresenter : Presenter<OnGoingView> {
    fun trackTimeButtonClick(onGoingBean: OnGoingBean, position: Int)
    fun trackTotalTimePopupConfirmClick(onGoingBean: OnGoingBean, position: Int)
    fun openApp(context: Context, packageName: String, pos: Int, item: OnGoingBean)
    /**
     * type uses the adapter's ClickAction, so this interface depends on OnGoingAdapter.
     */
    fun trackClickAction(onGoingBean: OnGoingBean, position: Int, type: ClickAction)
    fun trackTimeButtonImpression(onGoingBean: OnGoingBean, position: Int)
    fun trackTotalTimePopupImpression(onGoingBean: OnGoingBean, position: Int)
    fun trackTaskImpression(onGoingBean: OnGoingBean, position: Int)
}
