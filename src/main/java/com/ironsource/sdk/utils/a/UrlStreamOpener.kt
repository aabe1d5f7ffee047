/*
 * Opens the URL's stream through java.net.URL; the caller must close it, and an IOException
 * reaches the caller.
 */
package com.ironsource.sdk.utils.a

import java.io.IOException
import java.io.InputStream
import java.net.URL

internal object UrlStreamOpener : StreamOpener {
    @Throws(IOException::class)
    override fun open(url: String): InputStream = URL(url).openStream()
}
