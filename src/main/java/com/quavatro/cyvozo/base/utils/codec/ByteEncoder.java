package com.quavatro.cyvozo.base.utils.codec;

/**
 * Bytes (such as an encrypted value) as text for a request: Base64 on one line.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64Utils.encode(data);
    }
}
