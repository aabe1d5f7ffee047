/*
 * Offer-wall native offers, whose uniqueId is a stored column given through the constructor, empty
 * by default.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_ow_offer_native")
class OfferOWNative(@ColumnInfo(name = "unique_id") override var uniqueId: String = "") : OfferOWBase()
