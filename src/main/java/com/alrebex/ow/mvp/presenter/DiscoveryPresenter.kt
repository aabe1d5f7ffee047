/*
 * Declares what a discovery screen can ask of its presenter: refreshing, reloading and paging its
 * data, opening or submitting items, and tracking impressions and clicks by list position and
 * item. The view type stays generic, while CompletedPresenter and OnGoingItemPresenter fix theirs.
 */
package com.alrebex.ow.mvp.presenter

import android.content.Context
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.mvp.model.entity.DiscoveryItem

interface DiscoveryPresenter<VIEW> : Presenter<VIEW> {

    fun refresh()
    fun trackTaskDetailImpression(position: Int, discoveryItem: DiscoveryItem)
    fun trackTaskImpression(position: Int, discoveryItem: DiscoveryItem)
    fun reload(context: Context)
    fun loadMore(context: Context)
    fun trackTotalTimePopupConfirmClick(position: Int, discoveryItem: DiscoveryItem)
    fun trackTotalTimePopupImpression(position: Int, discoveryItem: DiscoveryItem)
    fun trackReturnClick(noImpressionResult: Int)
    /**
     * The caller passes in the list to change, so the presenter does not need to hold it.
     */
    fun removeTaskItem(listData: MutableList<DiscoveryItem>, unActionTask: UnActionTask)
    fun submitItem(discoveryItem: DiscoveryItem)

    /**
     * Opens the item's click URL as the wall's jumpType says, and reports the outcome through the
     * result callback.
     */
    fun launchItemWithCallback(
        context: Context,
        jumpType: Int,
        discoveryItem: DiscoveryItem,
        posi: Int,
        result: (Int) -> Unit
    )

    fun openDiscoveryItem(context: Context, from: Int, posi: Int, item: DiscoveryItem)
    fun trackTaskButtonClick(position: Int, discoveryItem: DiscoveryItem)

}
