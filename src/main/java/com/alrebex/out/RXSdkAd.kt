/*
 * Declares the loader the host app calls and a listener type for each format. Each load answers
 * once through its listener: a failure with the unit's RXAdInfo and the error, or a success with
 * the loaded ad.
 */
package com.alrebex.out

import android.content.Context
import com.alrebex.RXError
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.ow.nativead.OWRXNativeView

/**
 * The host app's ad loader (RXSDK.createRXSdkAd): the offer wall's flow icon, native icon and native ads.
 */
interface RXSdkAd {

    fun loadOWFlowIcon(unitId: String, adListener: RXOWFlowIconAdListener)

    fun loadOWNativeIcon(unitId: String, adListener: RXOWNativeIconAdListener)

    /**
     * Only native ads take a context and a requestNum, and their listener gets lists of errors and
     * of views rather than single values.
     */
    fun loadOWNativeAd(context: Context, unitId: String, requestNum: Int, adListener: RXOWNativeAdListener)

    interface RXOWFlowIconAdListener {
        fun failure(adInfo: RXAdInfo, error: RXError)
        fun success(adInfo: RXAdInfo, ad: RXOWFlowIconAd)
    }

    interface RXOWNativeIconAdListener {
        fun failure(adInfo: RXAdInfo, error: RXError)
        fun success(adInfo: RXAdInfo, ad: RXOWNativeIcon)
    }

    interface RXOWNativeAdListener {
        fun failure(adInfo: RXAdInfo, errors: List<RXError>)
        fun success(adInfo: RXAdInfo, ads: List<OWRXNativeView>)
    }
}
