package com.alrebex.ow.track

import com.alrebex.ow.entity.OWConfig
import com.alrebex.utils.UrlTracker

/**
 * The wall's tracking URLs: the wall impression of the ad that opened the wall (its OWConfig's
 * origin impression URL) and the offers' impression and click URLs, each with the ad's append params.
 */
class TrackManager private constructor() {

    private var config: OWConfig? = null

    fun setConfig(config: OWConfig) {
        this.config = config
    }

    /**
     * Sends the wall impression; refresh and permission (1 granted, 2 not) mirror ow_hp_impression.
     */
    fun flush(refresh: Boolean, permissionGranted: Boolean) {
        val url = config?.originImpressionUrlValue
        // With no config or no origin URL, nothing is sent.
        if (url.isNullOrEmpty()) return
        UrlTracker.track(appendParams(url, "refresh=${if (refresh) 1 else 0}&permission=${if (permissionGranted) 1 else 2}"))
    }

    fun reportRefresh(refresh: Boolean, permissionGranted: Boolean) = flush(refresh, permissionGranted)

    /**
     * card_id is 1-based: position 0 sends card_id=1.
     */
    fun reportImpression(position: Int, impressionUrl: String) =
        UrlTracker.track(appendParams(impressionUrl, "card_id=${position + 1}"))

    fun buildClickUrl(position: Int, clickUrl: String): String = appendParams(clickUrl, "card_id=${position + 1}")

    private fun appendParams(url: String, params: String): String {
        // Empty append params are dropped so that no trailing '&' is left.
        val all = listOfNotNull(params, config?.originAppendParamsValue?.takeIf { it.isNotEmpty() }).joinToString("&")
        // For example, "imp?a=1" with "card_id=3" and append "k=v" gives "imp?a=1&card_id=3&k=v".
        // Without a '?', the first separator is '?'.
        return url + (if (url.contains('?')) "&" else "?") + all
    }

    companion object {
        val instance by lazy { TrackManager() }
    }
}
