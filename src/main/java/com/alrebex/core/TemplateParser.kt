package com.alrebex.core

import com.alrebex.cache.database.entity.Template
import org.json.JSONObject

/**
 * A unit's template from the template answer's data, stamped with the time it was fetched.
 */
class TemplateParser {

    /**
     * Null data gives no template; missing fields become 0 through optInt.
     */
    fun parse(unitId: String, data: JSONObject?): Template? = data?.let {
        Template().apply {
            this.unitId = unitId
            templateId = it.optInt("template_id")
            templateAdType = it.optInt("template_ad_type")
            templateOrientation = it.optInt("template_orientation")
            // Fetch time, in ms, of this parse.
            templateTime = System.currentTimeMillis()
        }
    }
}
