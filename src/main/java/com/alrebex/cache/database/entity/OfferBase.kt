/*
 * Defines the columns and JSON parsing shared by every cached offer type, and maps them onto
 * AdInfo so a click handler can use a row directly. Subclasses add their own columns and extend
 * parseJson; parsing overwrites a field only when the JSON supplies it, so fields absent from an
 * entry keep their current values.
 */
package com.alrebex.cache.database.entity

import com.alrebex.bean.AdInfo
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import org.json.JSONObject

/**
 * Columns every cached offer has; cacheTime is when it was received, in ms.
 */
abstract class OfferBase : AdInfo() {
    @PrimaryKey @ColumnInfo(name = "id") var id: Int = 0
    @ColumnInfo(name = "unit_id") var unitId: String = ""
    @ColumnInfo(name = "offer_id") override var offerId: String = ""
    @ColumnInfo(name = "request_id") var requestId: String = ""
    /**
     * Defaults to construction time, so a row built from a response is stamped when created; the
     * isCacheValid checks in OfferInteractive and OfferOWBase measure age from it.
     */
    @ColumnInfo(name = "cache_time") var cacheTime: Long = System.currentTimeMillis()
    @ColumnInfo(name = "image") var image: String = ""
    @ColumnInfo(name = "click_url") var clickUrl: String = ""
    @ColumnInfo(name = "price") var price: Double? = null
    @ColumnInfo(name = "template_id") var templateId: String? = null
    /** Resource id whose shows OfferResource counts. */
    @ColumnInfo(name = "rid") var rid: String = ""
    @ColumnInfo(name = "package_name") override var packageName: String? = null
    @ColumnInfo(name = "jump_type") override var clickJumpType: Int = 0
    @ColumnInfo(name = "offer_type") override var offerType: Int = 0
    @ColumnInfo(name = "webview_spider") override var isWebviewSpider: Boolean = false

    override val clickJumpUrl: String
        get() = clickUrl

    /**
     * Offers without their own unique id column are keyed by unit and offer; unit u1 and offer 42
     * give u1_42.
     */
    override val uniqueId: String
        get() = "${unitId}_$offerId"

    /**
     * Reads the offer's fields from one entry of a bid response's ad_info, keyed by column name.
     */
    open fun parseJson(json: JSONObject) {
        // optString with the current value as fallback keeps the old value when the key is
        // missing.
        offerId = json.optString("offer_id", offerId)
        image = json.optString("image", image)
        clickUrl = json.optString("click_url", clickUrl)
        // price stays null unless the key exists; optDouble yields NaN when the value is present
        // but not numeric.
        if (json.has("price")) price = json.optDouble("price")
        // optString returns an empty string for a missing key, and ifEmpty then keeps the current
        // templateId, so an explicit empty value also leaves it unchanged.
        templateId = json.optString("template_id").ifEmpty { templateId }
        rid = json.optString("rid", rid)
        packageName = json.optString("package_name").ifEmpty { packageName }
        // optInt falls back to the current value when the key is missing or not numeric.
        clickJumpType = json.optInt("jump_type", clickJumpType)
        offerType = json.optInt("offer_type", offerType)
        isWebviewSpider = json.optBoolean("webview_spider", isWebviewSpider)
    }
}
