/*
 * Decrypts data that the server encrypted with its RSA private key. Both the key and the data
 * arrive as Base64 strings. The key is parsed as an X.509 public key, the data is decrypted with
 * PKCS#1 v1.5 padding, and the resulting bytes are read as UTF-8. Every failure becomes a null
 * return.
 */
package com.calnelio.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption of what the server encrypted with its private key.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * 使用公钥将内容解密
     * @param key  the public key, Base64 X.509
     * @param data the encrypted content, Base64
     * @return the decrypted text, or null when key or data is missing or does not decrypt
     */
    public static String decrypt(String key, String data) {
        try {
            // The key is rebuilt from its Base64 text on every call; nothing is cached between
            // calls.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The catch-all covers bad Base64, an unparsable key and a padding mismatch, so
            // callers check for null instead of catching exceptions.
            return null;
        }
    }
}
