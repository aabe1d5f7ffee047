/*
 * Entry point for icon loads: each call creates a fresh OWNativeIconAdLoader and passes its load
 * to AsyncExecutor.
 */
package com.alrebex.ow.nativeicon

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper
import com.alrebex.rcommonlib.tools.AsyncExecutor

class SdkOWNativeIconLoader : RXSdkAdWrapper() {

    override fun loadOWNativeIcon(unitId: String, adListener: RXSdkAd.RXOWNativeIconAdListener) {
        AsyncExecutor.execute {
            OWNativeIconAdLoader(unitId, adListener).load()
        }

    }
}
