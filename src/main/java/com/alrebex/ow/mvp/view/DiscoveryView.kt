package com.alrebex.ow.mvp.view

import android.content.Context
import com.alrebex.ow.mvp.model.entity.DiscoveryItem

interface DiscoveryView {
    fun addMaskView()
    fun removeMaskView()
    fun showLoading()
    fun hideLoading()
    fun setOfferList(list: List<DiscoveryItem>)
    fun addMoreOfferList(list: List<DiscoveryItem>)
    fun noMoreData()
    fun noData()
    fun noNeedRefresh()
    /**
     * from takes one of the FROM_* constants below, telling whether play started from the item or
     * the details page.
     */
    fun showTimeLimitDialog(context: Context, from: Int, posi: Int, item: DiscoveryItem)
    fun showTaskDetail(position: Int, discoveryItem: DiscoveryItem)
    fun handlePlayNow(from: Int, posi: Int, item: DiscoveryItem)

    companion object {
        /**
         * The call to playnow is made from the item
         */
        const val FROM_ITEM_PLAYNOW = 1

        /**
         * The call to playnow is made from details page
         */
        const val FROM_DETAIL_PLAYNOW = 2
    }
}
