/*
 * Callback contract that carries ad interaction events to the host: clicks, the interactive ad
 * showing or failing, ad selection, closing, H5 page loading, outside browser jumps, play limits,
 * rewards and progress.
 */
package com.alrebex.click2.listener

interface AdInteractionListener2 {
    fun onClickInteractive()
    fun onInteractiveShowSuccess()
    fun onInteractiveShowFailed(error:String?)
    fun onAdSelected(pageindexid:String?,packagename:String?, jumpurl:String?, jumptyp:Int,pDpUrl:String,pOfferId:String,pIconUrl:String)
    fun onAdClosed()
    fun onH5PageLoadStart()
    fun onH5PageLoadSuccess()
    fun onJump2OutSideBrowser(pageindexid:String?,packagename:String?, jumpurl:String?, jumptyp:Int)
    fun onAdSelectShowSuccess(showMode:Int)
    fun onH5PageLoadFailed(error:String?)
    fun onPlayMaxTimes(gameId:String, times:Int)
    fun onRewarded()
    fun onProgress(progress: Int)
}
