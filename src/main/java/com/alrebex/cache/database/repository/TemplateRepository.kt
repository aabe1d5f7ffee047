/*
 * Reads a unit's Template, first from an in-memory LRU cache and then from the DAO, and writes
 * templates back through the DAO. As a DataUpdater, update refreshes a cached copy only if one
 * exists, then always persists. getTemplate never returns null: a unit with no stored row gets a
 * fresh Template that is not cached.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.DataUpdater
import com.alrebex.cache.LruCache
import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.Template

object TemplateRepository : DataUpdater<Template> {

    private val templateDao = AppDatabase.getInstance().templateDao()

    /**
     * Caches only templates found in the database, keyed by unit id.
     */
    private val templateCache : LruCache<String, Template> = LruCache(7)

    fun getTemplate(unitId: String) : Template {
        if (templateCache.containsKey(unitId)) {
            return templateCache[unitId]!!
        }
        // Reached on a cache miss, so a unit with no row queries the DAO again on every call,
        // because its default Template is never cached.
        var template = templateDao.getTemplateByUnitId(unitId)
        if (template != null) {
            templateCache.put(unitId, template)
        } else {
            template = Template()
        }
        return template
    }


    fun updateTemplate(template: Template) {
        templateDao.updateOrAddSetting(template)
    }

    override fun update(data: Template) {
        // Only refresh the cache entry when it is already cached
        if (templateCache.containsKey(data.unitId)) {
            templateCache.put(data.unitId, data)
        }
        // The database is written whether or not the cache held the unit, so an uncached template
        // is read fresh on the next getTemplate.
        updateTemplate(data)
    }

}
