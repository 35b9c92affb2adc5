/*
 * Delegates to the tracker package's Hex, so both classes give the same text for the same bytes.
 */
package com.quavatro.cyvozo.base.utils.codec;

/**
 * Lowercase hex text of bytes.
 */
public final class Hex {
    private Hex() {
    }

    public static String encodeHexString(byte[] data) {
        return com.quavatro.cyvozo.tracker.utils.Hex.encodeHexString(data);
    }
}
