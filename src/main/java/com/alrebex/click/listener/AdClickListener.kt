/*
 * Callback contract through which an ad reports user selection, interactive ad display, progress,
 * H5 page loading, outside-browser jumps, reward, close and play limits to its host.
 */
package com.alrebex.click.listener

interface AdClickListener {

    fun onAdSelected(pageindexid: String, packagename: String, jumpurl: String, jumptyp: Int, pDpUrl: String, pOfferId: String, pIconUrl: String)

    fun onClickInteractive()

    fun onProgress(progress: Int)

    fun onInteractiveShowSuccess()

    fun onInteractiveShowFailed(error: String)

    fun onJump2OutSideBrowser(pageindexid: String, packagename: String, jumpurl: String, jumptyp: Int)

    fun onH5PageLoadStart()

    fun onH5PageLoadSuccess()

    fun onH5PageLoadFailed(error: String)

    fun onRewarded()

    fun onAdClosed()

    fun onPlayMaxTimes(gameId: String, times: Int)

    fun onAdSelectShowSuccess(showMode: Int)

}
