package com.ironsource.sdk.utils.a

import java.io.IOException
import java.io.InputStream

/** Opens a stream on a URL. */
internal interface a {
    @Throws(IOException::class)
    fun a(url: String): InputStream
}
