package com.alrebex.rcommonlib.ext

import java.security.MessageDigest

/**
 * The result is always 64 hex digits: each byte gives two, and a small byte keeps its leading
 * zero, so 10 gives "0a".
 */
object HashUtils {

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
