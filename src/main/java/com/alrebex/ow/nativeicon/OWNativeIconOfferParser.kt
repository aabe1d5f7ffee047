/*
 * Refreshes a native icon offer through BaseOfferUnit. The response is parsed into a new
 * OfferOWNativeIcon carrying the old unit id and the token as request id. A valid icon goes to the
 * callback and replaces offer, and an invalid one ends in AD_ERROR_OFFER.
 */
package com.alrebex.ow.nativeicon

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.out.RXAdInfo
import com.alrebex.ow.core.base.BaseOfferUnit
import org.json.JSONObject

class OWNativeIconOfferParser(
    offer: OfferOWNativeIcon,
    private val adInfo: RXAdInfo,
    offerCallback: (OfferOWNativeIcon) -> Unit,
) : BaseOfferUnit<OfferOWNativeIcon>(offer, offerCallback) {

    override fun getAdType(): Int = 14

    override fun onRequestSuccess(what: String, responseData: String) {
        val offerIcon = OfferOWNativeIcon()
        offerIcon.unitId = offer.unitId
        offerIcon.requestId = token
        offerIcon.parseJson(offer.unitId, JSONObject(responseData))
        if (offerIcon.isParamsValid()) {
            callback?.invoke(offerIcon)
            offer = offerIcon
            resetState()
        } else {
            onLoadError(RXError.AD_ERROR_OFFER)
        }
    }
}
