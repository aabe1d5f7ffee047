package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

/**
 * A unit's request count for the day that ends at [timeStamp].
 */
@Entity(tableName = "rx_request_times")
class RequestTimes(
    @ColumnInfo(name = "unit_id") var unitId: String = "",
    @ColumnInfo(name = "time_stamp") var timeStamp: Long = 0,
    @ColumnInfo(name = "req_times") var reqTimes: Int = 0
)
