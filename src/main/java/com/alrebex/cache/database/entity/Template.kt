/*
 * One row per unit holding what TemplateParser builds; unit_id is the primary key, so a unit has
 * at most one template row.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

/**
 * A unit's render template; templateTime (ms) is when it was fetched, 0 never.
 */
@Entity(tableName = "rx_template")
class Template {
    @PrimaryKey @ColumnInfo(name = "unit_id") var unitId: String = ""
    /**
     * Ids and types default to 0 when the template answer lacks them, since TemplateParser reads
     * them with optInt.
     */
    @ColumnInfo(name = "template_id") var templateId: Int = 0
    @ColumnInfo(name = "template_ad_type") var templateAdType: Int = 0
    @ColumnInfo(name = "template_orientation") var templateOrientation: Int = 0
    @ColumnInfo(name = "template_time") var templateTime: Long = 0
}
