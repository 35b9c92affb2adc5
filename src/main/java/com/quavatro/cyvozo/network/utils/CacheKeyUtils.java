/*
 * Turns any key text into the lowercase hex MD5 of its UTF-8 bytes, which gives 32 characters from
 * the 16-byte digest.
 */
package com.quavatro.cyvozo.network.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys as lowercase MD5 hex of the key text, safe as file names.
 */
public final class CacheKeyUtils {
    private CacheKeyUtils() {
    }

    public static String encode(CharSequence key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The mask drops sign
                // extension, e.g. byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
