package com.alrebex.ow.track

/**
 * The ids of the open wall session, sent with every wall event (through CommonParams).
 */
class OWTracker private constructor() {

    private var info: Map<String, String?> = emptyMap()

    fun setCommonInfo(appId: String?, unitId: String?, userId: String?, channel: String?) {
        // Null and empty ids are dropped, so absent keys are never sent. Each call replaces the
        // whole map.
        info = mapOf("app_id" to appId, "wall_unit_id" to unitId, "user_id" to userId, "channel" to channel)
            .filterValues { !it.isNullOrEmpty() }
    }

    fun commonInfo(): Map<String, Any?> = info

    companion object {
        private val instance = OWTracker()

        fun getInstance() = instance
    }
}
