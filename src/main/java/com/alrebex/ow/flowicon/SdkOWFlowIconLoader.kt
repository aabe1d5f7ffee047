package com.alrebex.ow.flowicon

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper
import com.alrebex.rcommonlib.tools.AsyncExecutor

/**
 * Loads Offer Wall flow icon ads and forwards the result to the given listener.
 */
class SdkOWFlowIconLoader : RXSdkAdWrapper() {

    override fun loadOWFlowIcon(unitId: String, adListener: RXSdkAd.RXOWFlowIconAdListener) {
        // The load is handed to AsyncExecutor.execute, so listener callbacks may arrive on a
        // thread other than the caller's.
        AsyncExecutor.execute {
            OfferFlowIconUnit(
                unitId,
                FlowIconListenerForwarder(adListener)
            ).load()
        }
    }

}
