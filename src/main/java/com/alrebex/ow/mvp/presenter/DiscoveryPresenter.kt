package com.alrebex.ow.mvp.presenter

import android.content.Context
import com.alrebex.ow.core.bean.UnActionTask
import com.alrebex.ow.mvp.model.entity.DiscoveryItem

/**
 * VIEW is left open, so each implementation picks its own view type.
 */
interface DiscoveryPresenter<VIEW> : Presenter<VIEW> {

    fun refresh()
    fun onItemExposed(position: Int, discoveryItem: DiscoveryItem)
    fun onItemDismiss(position: Int, discoveryItem: DiscoveryItem)
    fun unregister(context: Context)
    fun register(context: Context)
    fun onItemAction(position: Int, discoveryItem: DiscoveryItem)
    fun onItemShown(position: Int, discoveryItem: DiscoveryItem)
    fun reportNoImpression(noImpressionResult: Int)
    fun showItems(listData: MutableList<DiscoveryItem>, unActionTask: UnActionTask)
    fun handleItem(discoveryItem: DiscoveryItem)

    /**
     * Like openDiscoveryItem, but it also reports an Int outcome through the result callback.
     */
    fun launchItemWithCallback(
        context: Context,
        from: Int,
        discoveryItem: DiscoveryItem,
        posi: Int,
        result: (Int) -> Unit
    )

    fun openDiscoveryItem(context: Context, from: Int, posi: Int, item: DiscoveryItem)
    fun onItemSelected(position: Int, discoveryItem: DiscoveryItem)

}
