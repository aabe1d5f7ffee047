/*
 * Base of the video formats, adding the end card id that parseJson reads after the shared fields.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo

abstract class OfferVideo : OfferBase() {
    @ColumnInfo(name = "end_card_id") var endCardId: Int = 0

    override fun parseJson(json: org.json.JSONObject) {
        super.parseJson(json)
        endCardId = json.optInt("end_card_id", endCardId)
    }
}
