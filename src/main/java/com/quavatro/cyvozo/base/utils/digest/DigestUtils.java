package com.quavatro.cyvozo.base.utils.digest;

import com.quavatro.cyvozo.base.utils.hash.HashUtils;

/**
 * Digest (MD5, hex) of a text, e.g. the check value of tracking records.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    public static String digest(String text) {
        return HashUtils.hash(text);
    }
}
