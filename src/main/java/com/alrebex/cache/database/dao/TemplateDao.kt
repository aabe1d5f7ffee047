/*
 * Keeps one Template per unit_id and upserts by checking for an existing row before choosing
 * insert or update.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.Template
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.BaseDao
import com.alrebex.rcommonlib.freeza.BaseDatabase

class TemplateDao(db: BaseDatabase) : BaseDao(db) {

    fun getTemplateByUnitId(
        @Parameter(columnName = "unit_id") unitId: String
    ): Template? {
        val list = select(Template::class.java, {
            arrayOf(unitId)
        }, null, null, null)
        // getOrNull(0) yields null when no row matches, which is what steers updateOrAddSetting to
        // insert.
        return list.getOrNull(0)
    }

    /**
     * The unit id defaults to the template's own, so pass it only to write under a different id.
     */
    fun updateOrAddSetting(
        template: Template,
        @Parameter(columnName = "unit_id") unitId: String = template.unitId
    ) {
        val existing = getTemplateByUnitId(unitId)
        if (existing == null) {
            insert(template)
        } else {
            update(
                template, {
                    arrayOf(unitId)
                }, null
            )
        }
    }

}
