/*
 * Implements the public RXSdkAd entry points by creating a fresh offer-wall loader for each call
 * and forwarding the unit id and listener to it.
 */
package com.alrebex.core

import android.content.Context
import com.alrebex.out.RXSdkAd
import com.alrebex.ow.flowicon.SdkOWFlowIconLoader
import com.alrebex.ow.nativead.OWNativeAdLoader
import com.alrebex.ow.nativeicon.SdkOWNativeIconLoader

/**
 * The ad loader RXSDK hands out: each format goes to the offer wall's loader for it.
 */
class RXSdkAdImpl : RXSdkAd {

    override fun loadOWFlowIcon(unitId: String, adListener: RXSdkAd.RXOWFlowIconAdListener) =
        SdkOWFlowIconLoader().loadOWFlowIcon(unitId, adListener)

    override fun loadOWNativeIcon(unitId: String, adListener: RXSdkAd.RXOWNativeIconAdListener) =
        SdkOWNativeIconLoader().loadOWNativeIcon(unitId, adListener)

    /**
     * The native ad loader also needs a context and the number of ads to request, set before load
     * starts it.
     */
    override fun loadOWNativeAd(context: Context, unitId: String, requestNum: Int, adListener: RXSdkAd.RXOWNativeAdListener) {
        OWNativeAdLoader(context, unitId, adListener).setRequestNum(requestNum).load()
    }
}
