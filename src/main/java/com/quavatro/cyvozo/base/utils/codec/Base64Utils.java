package com.quavatro.cyvozo.base.utils.codec;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
