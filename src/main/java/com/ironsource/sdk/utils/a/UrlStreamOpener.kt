package com.ironsource.sdk.utils.a

import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Opens the URL with the platform's default handler; IOException from connecting or reading is
 * passed to the caller.
 */
internal object b_2 : a {
    @Throws(IOException::class)
    override fun a(url: String): InputStream = URL(url).openStream()
}
