package com.drarodor.cloud2.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the UTF-8 text, without line breaks.
 */
public class CryptoUtils {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
