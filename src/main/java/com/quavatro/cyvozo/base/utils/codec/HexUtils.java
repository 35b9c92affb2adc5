package com.quavatro.cyvozo.base.utils.codec;

/**
 * Lowercase hex text of bytes.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
