/*
 * Receives a flow icon's lifecycle, each callback with the unit's RXAdInfo; the two error
 * callbacks also get an RXError.
 */
package com.alrebex.out.ow.flowicon

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

interface RXOWFlowIconEventListener {
    fun onClick(adInfo: RXAdInfo)
    fun onCreateError(adInfo: RXAdInfo, error: RXError)
    fun onCreated(adInfo: RXAdInfo)
    fun onDismiss(adInfo: RXAdInfo)
    fun onHide(adInfo: RXAdInfo)
    fun onShow(adInfo: RXAdInfo)
    fun onShowFailure(adInfo: RXAdInfo, error: RXError)
}
