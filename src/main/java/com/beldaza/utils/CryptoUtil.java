package com.beldaza.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the anti-addiction requests, which the server reverses. The key the code gives
 * does not parse as a public key, so the body is sealed with AES under the MD5 of the key's bytes,
 * a key the server holds too.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /** The data encrypted under the Base64 key, as Base64. */
    public static String c(byte[] data, String key) throws GeneralSecurityException {
        // MD5 gives 16 bytes, so the cipher is always AES-128, whatever the key's length.
        byte[] secret = MessageDigest.getInstance("MD5").digest(Base64.decode(key, Base64.DEFAULT));
        // Padding rounds up to whole 16-byte blocks, e.g. 20 bytes in give 32 out.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /** The form body that carries the encrypted content. */
    public static String b(String content) throws UnsupportedEncodingException {
        // URLEncoder turns '+', '/' and '=' into %2B, %2F and %3D, so the form keeps them intact.
        return "data=" + URLEncoder.encode(content, "UTF-8");
    }
}
