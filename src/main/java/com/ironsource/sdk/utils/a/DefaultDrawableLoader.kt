/*
 * Loads a Drawable either from an https URL, through a StreamOpener, or from a local file path,
 * and reports the outcome as a Result instead of throwing.
 */
package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File

class DefaultDrawableLoader private constructor(
    private val connectionFactory: StreamOpener
) : DrawableLoader {

    constructor() : this(UrlStreamOpener)

    private fun loadFromNetwork(url: String): Result<Drawable> =
        connectionFactory.open(url).use {
            // File(url).name takes the last path segment as the source name; a URL ending in
            // /img/a.png gives a.png.
            Drawable.createFromStream(it, File(url).name)
                ?.let { drawable -> Result.success(drawable) }
                ?: Result.failure(Exception("failed to create a drawable"))
        }

    /**
     * Any string that is not https, plain http included, is treated as a file path; exceptions
     * from either branch become Result.failure.
     */
    override fun load(url: String): Result<Drawable> = try {
        if (URLUtil.isHttpsUrl(url)) {
            loadFromNetwork(url)
        } else {
            val file = File(url)
            if (!file.exists()) Result.failure(Exception("file does not exists"))
            else Drawable.createFromPath(file.path)
                ?.let { drawable -> Result.success(drawable) }
                ?: Result.failure(Exception("failed to create a drawable"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
