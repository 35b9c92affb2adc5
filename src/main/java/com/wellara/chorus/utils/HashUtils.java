/*
 * Turns bytes, or a string's UTF-8 bytes, into an MD5 hex digest; the string form delegates to the
 * byte form.
 */
package com.wellara.chorus.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the 0xF masks drop the sign
                // extension of negative bytes, so the byte -85 (0xAB) gives "ab".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        // A null text throws NullPointerException here.
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }
}
