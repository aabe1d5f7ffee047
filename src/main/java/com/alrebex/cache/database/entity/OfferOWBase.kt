/*
 * Shared columns and parsing for the offer-wall formats. parseJson(unitId, json) sets the unit,
 * runs OfferBase's parsing, then reads the wall's image and reporting URLs; isParamsValid and
 * isCacheValid let callers drop rows that have no image or are too old.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import org.json.JSONObject

/**
 * An offer-wall unit's offer: the image it shows and the URLs its impression, click and wall open report to.
 */
abstract class OfferOWBase : OfferBase() {
    @ColumnInfo(name = "image_url") var imageUrl: String = ""
    @ColumnInfo(name = "image_crid") var imageCrid: String = ""
    @ColumnInfo(name = "preload_image_url") var preloadImageUrl: String = ""
    @ColumnInfo(name = "ow_impression_url") var offerWallImpressionUrl: String = ""
    @ColumnInfo(name = "unit_impression_url") var unitImpressionUrl: String = ""
    @ColumnInfo(name = "unit_notice_url") var unitNoticeUrl: String = ""
    @ColumnInfo(name = "ow_template") var offerWallTemplate: String = ""
    @ColumnInfo(name = "append_params") var appendParams: String = ""

    /**
     * Overloads rather than overrides parseJson, so a call with only the JSON skips the unit id
     * and the offer-wall fields.
     */
    fun parseJson(unitId: String, json: JSONObject) {
        this.unitId = unitId
        parseJson(json)
        imageUrl = json.optString("image_url", imageUrl)
        imageCrid = json.optString("image_crid", imageCrid)
        // Falls back to the imageUrl just read, so an entry without preload_image_url preloads its
        // display image.
        preloadImageUrl = json.optString("preload_image_url", imageUrl)
        offerWallImpressionUrl = json.optString("ow_impression_url", offerWallImpressionUrl)
        unitImpressionUrl = json.optString("unit_impression_url", unitImpressionUrl)
        unitNoticeUrl = json.optString("unit_notice_url", unitNoticeUrl)
        offerWallTemplate = json.optString("ow_template", offerWallTemplate)
        appendParams = json.optString("append_params", appendParams)
    }

    /**
     * A row counts as usable only when an image URL was parsed.
     */
    fun isParamsValid(): Boolean = imageUrl.isNotEmpty()

    /** Cached less than cacheDuration seconds ago. */
    fun isCacheValid(cacheDuration: Long): Boolean = System.currentTimeMillis() - cacheTime < cacheDuration * 1000
}
