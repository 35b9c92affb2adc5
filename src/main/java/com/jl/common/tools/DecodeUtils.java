/*
 * Static helpers: an MD5 hex digest of a string's UTF-8 bytes, and Base64 conversion without line
 * breaks through android.util.Base64.
 */
package com.jl.common.tools;

import android.util.Base64;

import com.jl.common.consent.ToolsConsent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest and Base64 helpers.
 */
public final class DecodeUtils {
    private DecodeUtils() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" if MD5 is unavailable.
     */
    public static String MD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(ToolsConsent.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff gives 0 to 255, so each byte prints as two hex digits; e.g.
                // byte -1 gives "ff", not a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(Logger.EXP_TAG, "MD5 not supported", e);
            return "";
        }
    }

    /**
     * NO_WRAP keeps the result on one line with no trailing newline.
     */
    public static String base64EncodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decoding(String content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }
}
