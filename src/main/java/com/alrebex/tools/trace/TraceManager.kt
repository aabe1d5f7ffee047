package com.alrebex.tools.trace

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the application and the tags (app id, SDK version) that go with what the SDK traces.
 */
class TraceManager private constructor() {

    companion object {
        val instance = TraceManager()
    }

    var application: Application? = null
        private set
    /**
     * Concurrent, so tags may be added from any thread while they are read. A repeated key keeps
     * the latest value.
     */
    val tags: MutableMap<String, String> = ConcurrentHashMap()

    fun init(application: Application) {
        this.application = application
    }

    fun addTag(key: String, value: String) {
        tags[key] = value
    }
}
