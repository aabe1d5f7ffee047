/*
 * Refreshes a native offer through BaseOfferUnit. A valid response becomes a new OfferOWNative
 * with the same unit and token as request id; it goes to the callback and replaces offer, and an
 * invalid one is reported as AD_ERROR_OFFER.
 */
package com.alrebex.ow.nativead

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferOWNative
import com.alrebex.out.RXAdInfo
import com.alrebex.ow.core.base.BaseOfferUnit
import org.json.JSONObject

class OWNativeOfferParser(
    offer: OfferOWNative,
    private val adInfo: RXAdInfo,
    offerCallback: (OfferOWNative) -> Unit,
) : BaseOfferUnit<OfferOWNative>(offer, offerCallback) {
    override fun getAdType(): Int = 16

    override fun onRequestSuccess(what: String, responseData: String) {
        val jsonObject = JSONObject(responseData)
        val offerOWNative =
            OfferOWNative("${offer.unitId}${System.currentTimeMillis()}")
        offerOWNative.parseJson(adInfo.unitId, jsonObject)
        offerOWNative.unitId = offer.unitId
        offerOWNative.requestId = token
        if (offerOWNative.isParamsValid()) {
            callback?.invoke(offerOWNative)
            // The callback runs before this line, so during it offer still holds the previous
            // offer.
            offer = offerOWNative
            resetState()
        } else {
            onLoadError(RXError.AD_ERROR_OFFER)
        }

    }
}
