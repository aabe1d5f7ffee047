/*
 * Stand-in for NoHttp's tools.Encryption (NoHttp is not served by any registry; the code imports it under
 * com.alrebex.rcommonlib.nohttp): the MD5 digest the SDK uses for request ids.
 */
package com.alrebex.rcommonlib.nohttp.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Encryption {

    private Encryption() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String getMD5ForString(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
