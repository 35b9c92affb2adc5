/*
 * Both encoders hash raw bytes with MD5 and render the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.quavatro.cyvozo.atom.util;

import java.security.MessageDigest;

/**
 * One-way encodings of device identifiers (MD5, lowercase hex), so the raw values never leave the device.
 */
public final class StringEncoder {
    private StringEncoder() {
    }

    public static String encodeId(byte[] raw) {
        return md5Hex(raw);
    }

    public static String encodeSsid(byte[] raw) {
        return md5Hex(raw);
    }

    static String md5Hex(byte[] raw) {
        // Null input, like any hashing failure, gives the empty string, never null.
        if (raw == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(raw);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, masked with 0xf so a negative byte's sign bits drop out; byte
                // 0xA3 gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
