/*
 * Callbacks for the on-going list: loading, loaded or empty results, and a time-limit dialog for
 * one item.
 */
package com.alrebex.ow.mvp.view

import com.alrebex.ow.mvp.model.entity.OnGoingBean

interface OnGoingView {
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun onOnGoingListLoaded(pList: List<OnGoingBean>)
    fun onNoData()
    fun showTimeLimitDialog(position: Int, item: OnGoingBean)
}
