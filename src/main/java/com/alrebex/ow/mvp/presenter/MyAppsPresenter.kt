package com.alrebex.ow.mvp.presenter

import com.alrebex.ow.core.bean.UsageBean
import com.alrebex.ow.mvp.view.MyAppsView

/**
 * Presenter of My Apps: loads its Ongoing and Completed tabs and tracks their use
 */
interface MyAppsPresenter : Presenter<MyAppsView> {
    fun loadUsage()

    /**
     * Tracks the impression of the tab at index
     */
    fun trackTabImpression(index: Int)

    /**
     * Tracks a switch from the tab at oldIndex to the one at newIndex.
     */
    fun onTabChanged(oldIndex: Int, newIndex: Int)

    fun applyUsage(usageBean: UsageBean)

    fun onRefresh()
    fun reload()
}
