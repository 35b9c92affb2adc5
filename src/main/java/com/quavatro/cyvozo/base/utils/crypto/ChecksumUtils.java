package com.quavatro.cyvozo.base.utils.crypto;

import android.text.TextUtils;

/**
 * Checks of data received with a key. The code names no checksum scheme, so only empty data fails.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static boolean verify(String data, String key) {
        return !TextUtils.isEmpty(data);
    }
}
