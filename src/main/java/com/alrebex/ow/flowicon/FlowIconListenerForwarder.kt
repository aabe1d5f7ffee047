/*
 * Wraps a flow icon load listener and hands each failure and success call to it unchanged, with
 * the same ad info, error or ad object.
 */
package com.alrebex.ow.flowicon

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd

class FlowIconListenerForwarder(private val listener: RXSdkAd.RXOWFlowIconAdListener) :
    RXSdkAd.RXOWFlowIconAdListener {

    override fun failure(adInfo: RXAdInfo, error: RXError) {
        listener.failure(adInfo, error)
    }

    override fun success(adInfo: RXAdInfo, flowIconAd: RXOWFlowIconAd) {
        listener.success(adInfo, flowIconAd)
    }
}
