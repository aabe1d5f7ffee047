package com.alrebex.ow.widget.refresh

/**
 * PullRefreshLayout calls onPullDownRefresh once the header has settled at REFRESHING, and
 * onPullUpRefresh once the footer is pulled fully into view.
 */
interface RefreshListener {
    fun onPullDownRefresh()
    fun onPullUpRefresh()
}
