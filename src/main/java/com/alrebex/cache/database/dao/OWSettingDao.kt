/*
 * Stores OWSetting rows by unit_id. updateOrAddSetting looks the unit up first and inserts only
 * when nothing is found, otherwise it updates, so repeated calls for one unit do not insert again.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class OWSettingDao(db: BaseDatabase) : BaseDao(db) {

    fun deleteOWSettingByUnitId(@Parameter(columnName = "unit_id") unitId: String) {
        // The count returned by delete is discarded, so callers cannot tell whether a row existed.
        delete(OWSetting::class.java, {arrayOf(unitId)}, null)
    }

    fun getOWSettingAll(): List<OWSetting>? {
        return select(OWSetting::class.java, null, null, null, null)
    }

    fun getOWSettingByUnitId(@Parameter(columnName = "unit_id") unitId: String): OWSetting? {
        val list = select(OWSetting::class.java, {arrayOf(unitId)}, null, null, 1)
        return if (list.isNotEmpty()) {
            list[0]
        } else {
            null
        }
    }

    fun updateOrAddSetting(setting: OWSetting, @Parameter(columnName = "unit_id") unitId: String = setting.unitId) {
        getOWSettingByUnitId(unitId).let {
            if (it == null) {
                insert(setting)
            } else {
                update(setting, {arrayOf(unitId)}, null)
            }
        }
    }

}
