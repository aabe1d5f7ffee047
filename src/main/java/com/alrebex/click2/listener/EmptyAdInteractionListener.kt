/*
 * A base implementation of AdInteractionListener2 in which every callback does nothing. The class
 * is open, so a subclass can override only the events it needs and inherit empty handling for the
 * rest.
 */
package com.alrebex.click2.listener

open class EmptyAdInteractionListener:AdInteractionListener2 {
    override fun onClickInteractive() {

    }

    override fun onInteractiveShowSuccess() {

    }

    override fun onInteractiveShowFailed(error: String?) {

    }

    /**
     * The last three parameters are non-null, as the interface requires. This empty body ignores
     * all of its arguments.
     */
    override fun onAdSelected(pageindexid: String?, packagename: String?, jumpurl: String?, jumptyp: Int,pDpUrl:String,pOfferId:String,pIconUrl:String) {

    }

    override fun onAdClosed() {

    }

    override fun onH5PageLoadStart() {

    }

    override fun onH5PageLoadSuccess() {
    }

    override fun onH5PageLoadFailed(error: String?) {
    }

    override fun onPlayMaxTimes(gameId: String, times: Int) {
    }

    override fun onRewarded() {
    }

    override fun onProgress(progress: Int) {

    }

    override fun onJump2OutSideBrowser(pageindexid:String?,packagename:String?, jumpurl:String?, jumptyp:Int){

    }
    override fun onAdSelectShowSuccess(showMode:Int){

    }
}
