/*
 * Writes each byte as two lowercase hex digits, high nibble first, so n bytes give 2n characters.
 */
package com.quavatro.cyvozo.log.upload.util;

/**
 * Lowercase hex text of bytes.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // A byte is sign-extended before the shift, so the mask is needed. For 0xA5, >> 4
            // gives -6, & 0x0f gives 10 ('a'), the low nibble is 5, and the result is "a5".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
