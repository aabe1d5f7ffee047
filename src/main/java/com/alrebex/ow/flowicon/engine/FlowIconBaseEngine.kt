/*
 * Parses the answer to a flow icon's re-request into a new OfferOWFlowIcon for the same unit. A
 * valid offer goes to the callback, becomes the held offer and resets state; an invalid one ends
 * as an offer error.
 */
package com.alrebex.ow.flowicon.engine

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.ow.core.base.BaseOfferUnit
import org.json.JSONObject

/**
 * Re-requests the offer of a shown flow icon and hands the new offer to the callback.
 */
class FlowIconBaseEngine(
    offer: OfferOWFlowIcon,
    offerCallback: (OfferOWFlowIcon) -> Unit,
) : BaseOfferUnit<OfferOWFlowIcon>(offer, offerCallback) {

    override fun getAdType(): Int = 15

    override fun onRequestSuccess(what: String, json: String) {
        val offerFlowIcon = OfferOWFlowIcon()
        offerFlowIcon.parseJson(offer.unitId, JSONObject(json))
        offerFlowIcon.requestId = token
        if (offerFlowIcon.isParamsValid()) {
            // The callback sees the new offer before it replaces offer and before resetState runs.
            callback?.invoke(offerFlowIcon)
            offer = offerFlowIcon
            resetState()
        } else {
            onLoadError(RXError.AD_ERROR_OFFER)
        }
    }
}
