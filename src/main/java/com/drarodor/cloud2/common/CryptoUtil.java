/*
 * Encrypts and decrypts UTF-8 text with DES, and wraps the cipher bytes as single-line Base64.
 * Both directions build a fresh Cipher and rebuild the key on each call. Any failure in key
 * building, padding or Base64 is thrown to the caller as an Exception.
 */
package com.drarodor.cloud2.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import me.pqpo.smartcropperlib.utils.DesKeyUtils;

/**
 * DES of the "params" that the web pages exchange with the app (DES/ECB/PKCS5Padding, the text
 * as Base64). The key is DesKeyUtils' key of type "1".
 */
public class CryptoUtil {
    /**
     * ECB encrypts each 8-byte block on its own, and PKCS5 padding fills the last block. For
     * example, 5 bytes of text give 8 bytes of cipher.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String plainText) throws Exception {
        // A new Cipher per call, because a Cipher instance must not be shared between threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the output on one line, so it can be passed on as a parameter value.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key());
        // The input must be exactly what encrypt produced. Wrong Base64 or a wrong key makes
        // doFinal throw rather than return garbled text.
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKey key() throws Exception {
        byte[] keyBytes = DesKeyUtils.getDescKey("1").getBytes(StandardCharsets.UTF_8);
        // DESKeySpec uses the first 8 bytes and throws if there are fewer.
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
    }
}
