package com.alrebex.http

/**
 * What the host SDK hands the HTTP layer at init.
 */
interface HttpConfigProvider {
    fun getApplicationContext(): android.content.Context

    fun isDebug(): Boolean
}

object HttpManager {

    /**
     * Stays null until init, so debug is off before then.
     */
    private var config: HttpConfigProvider? = null

    /**
     * A later call replaces the provider.
     */
    fun init(provider: HttpConfigProvider) {
        config = provider
    }

    /**
     * Debug mode logs every answer.
     */
    fun isDebug(): Boolean = config?.isDebug() ?: false
}
