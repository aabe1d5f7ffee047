package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

/**
 * invalidTime (ms) is when a "remove ads" offer stops being in force; 0 for none.
 */
@Entity(tableName = "rx_offer_ica")
class OfferICA : OfferBase() {
    /**
     * Not read from the bid JSON; parseJson leaves it at 0.
     */
    @ColumnInfo(name = "invalid_time") var invalidTime: Long = 0
}
