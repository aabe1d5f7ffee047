package com.alrebex.out

import com.alrebex.RXError

/**
 * Base of the offer wall's loaders: a format whose loader does not override its call answers that the ad
 * library is missing.
 */
open class RXSdkAdWrapper {

    /**
     * Answers at once on the caller's thread, with an RXAdInfo that has no price.
     */
    open fun loadOWFlowIcon(unitId: String, adListener: RXSdkAd.RXOWFlowIconAdListener) {
        adListener.failure(RXAdInfo(unitId), RXError.AD_MISSING_AD_LIBRARY)
    }

    open fun loadOWNativeIcon(unitId: String, adListener: RXSdkAd.RXOWNativeIconAdListener) {
        adListener.failure(RXAdInfo(unitId), RXError.AD_MISSING_AD_LIBRARY)
    }
}
