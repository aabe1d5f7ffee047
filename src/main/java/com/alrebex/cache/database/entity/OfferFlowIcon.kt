/*
 * Cached flow icon offer, stored in its own table with a per-offer click count added to the shared
 * offer columns.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_offer_flowicon")
class OfferFlowIcon : OfferBase() {
    @ColumnInfo(name = "click_counts") var clickCounts: Int = 0
}
