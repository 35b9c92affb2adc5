/*
 * Computes MD5 digests and writes them as lowercase hex, two digits per byte, so the result is 32
 * characters; null input hashes like empty input.
 */
package com.quavatro.cyvozo.base.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes as 32 lowercase hex digits.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(byte[] data) {
        byte[] hash = getDigest().digest(data == null ? new byte[0] : data);
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The mask after the shift drops sign bits: byte 0xA5 (-91) gives (b>>4)&0xf = 10 and
            // b&0xf = 5, written "a5".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String hash(String text) {
        return digest(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }
}
