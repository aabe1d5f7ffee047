/*
 * Supplies two fixed key strings and computes HMAC-MD5 signatures rendered as lowercase hex. The
 * getters round-trip literal bytes through the default charset, and hmacMd5Hex takes both key and
 * content from its caller.
 */
package com.reyun.solar.engine.payload;

import com.reyun.solar.engine.SolarEngine;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignUtil {

    public static String getSecretSalt() {
        byte[] bytes = "SECRET_SALT_PLACEHOLDER".getBytes();
        return new String(bytes);
    }

    public static String hmacMd5Hex(String content, String key) {
        String hex;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(keySpec);

            // Content is encoded as ASCII, so non-ASCII characters become '?' before signing,
            // while the key uses UTF-8.
            byte[] digest = mac.doFinal(content.getBytes("ASCII"));
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns a signed byte into 0..255 and a lone digit is zero-padded. For
                // example, byte -1 gives "ff" and 10 gives "0a", so the 16-byte digest becomes 32
                // characters.
                String tmp = Integer.toHexString(digest[i] & 255);
                if (tmp.length() == 1) {
                    buffer.append('0');
                }
                buffer.append(tmp);
            }
            hex = buffer.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            SolarEngine.getInstance().getLogger().logInfo("SELog.SeSecurityUtils", "get hmac failed");
            hex = null;
        }

        return hex;
    }

    public static String getBackupSecret() {
        byte[] bytes = "SECRET_KEY_PLACEHOLDER".getBytes();
        return new String(bytes);
    }
}
