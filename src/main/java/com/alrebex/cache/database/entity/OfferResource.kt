package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import java.util.Calendar

/**
 * How often each resource id of an offer was shown today: [resource] is a JSON object {rid: count}, kept until
 * [timeStamp], the end of the day it was written.
 */
@Entity(tableName = "rx_offer_resource")
class OfferResource(
    @ColumnInfo(name = "offer_id") var offerId: String = "",
    @ColumnInfo(name = "resource") var resource: String = "{}"
) {
    /**
     * 23:59:59 of today, local time, when built; milliseconds are left as they are, so up to 999
     * ms later.
     */
    @ColumnInfo(name = "time_stamp")
    var timeStamp: Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
    }.timeInMillis
}
