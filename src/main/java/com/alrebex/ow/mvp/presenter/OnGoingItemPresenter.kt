package com.alrebex.ow.mvp.presenter

import android.content.Context
import com.alrebex.ow.mvp.model.entity.OnGoingBean
import com.alrebex.ow.mvp.view.OnGoingView
import com.alrebex.ow.mvp.view.fragment.adapter.OnGoingAdapter.ClickAction

interface OnGoingItemPresenter : Presenter<OnGoingView> {
    fun onItemClicked(onGoingBean: OnGoingBean, position: Int)
    fun onItemUpdated(onGoingBean: OnGoingBean, position: Int)
    /**
     * packageName is passed separately from item.
     */
    fun openApp(context: Context, packageName: String, pos: Int, item: OnGoingBean)
    /**
     * type carries the OnGoingAdapter ClickAction. The other callbacks each cover one fixed
     * action.
     */
    fun onItemActionType(onGoingBean: OnGoingBean, position: Int, type: ClickAction)
    fun onItemRemoved(onGoingBean: OnGoingBean, position: Int)
    fun onItemStopped(onGoingBean: OnGoingBean, position: Int)
    fun onItemOpened(onGoingBean: OnGoingBean, position: Int)
}
