/*
 * Hashes UTF-8 text with MD5 into a 32-character lower-case hex string.
 */
package com.beldaza.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Request signatures. */
public final class SignUtil {

    private SignUtil() {
    }

    /** The MD5 of the text, in lower-case hex. */
    public static String md5(String source) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero and prints a negative byte as unsigned: 10 gives 0a,
                // and -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
