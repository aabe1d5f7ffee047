/*
 * Package-private helpers that turn a string and a key into a lowercase hex HMAC-MD5 digest,
 * delegated to SignUtil, or into AES-encrypted Base64 text. encrypt catches every failure, logs it
 * through the SDK logger and returns null, so its callers must check for null.
 */
package com.reyun.solar.engine.payload;

import android.util.Base64;

import com.reyun.solar.engine.SolarEngine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与加密
 */
final class Encryptor {

    /**
     * HMAC-MD5 摘要,十六进制小写
     */
    static String digest(String content, String key) {
        return SignUtil.hmacMd5Hex(content, key);
    }

    /**
     * AES 加密(密钥为 key 的 MD5),Base64 输出;同样的输入得到同样的密文,失败时返回 null
     */
    static String encrypt(String content, String key) {
        try {
            // MD5 always yields 16 bytes, so the derived AES key is 128-bit whatever the length of
            // key; a null key throws and ends in the catch below.
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            // NO_WRAP keeps the Base64 on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
            return null;
        }
    }
}
