/*
 * Gets told, with its RXAdInfo, once a native icon shows.
 */
package com.alrebex.out.ow.nativeicon

import com.alrebex.out.RXAdInfo

interface RXOWNativeIconEventListener {
    fun onAdShowSuccess(adInfo: RXAdInfo)
}
