package com.alrebex.ow.mvp.presenter

import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.mvp.view.MyAppsView

/**
 * Presenter used to load usages
 */
interface UsagePresenter : Presenter<MyAppsView> {
    fun loadUsage()

    /**
     * delete by index
     */
    fun removeAt(index: Int)

    /**
     * Moves one item from oldIndex to newIndex within the same usage list.
     */
    fun moveItem(oldIndex: Int, newIndex: Int)

    fun addUsage(usageBean: UsageBean)

    fun onRefresh()
    fun clearAll()
}
