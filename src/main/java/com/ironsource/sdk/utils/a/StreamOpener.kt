package com.ironsource.sdk.utils.a

import java.io.IOException
import java.io.InputStream

/** Opens a stream on a URL. */
internal interface StreamOpener {
    /**
     * The caller owns the returned stream and must close it. DefaultDrawableLoader does this with
     * use.
     */
    @Throws(IOException::class)
    fun open(url: String): InputStream
}
