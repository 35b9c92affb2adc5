/*
 * Forwards both calls unchanged to com.quavatro.cyvozo.base.utils.hash.HashUtils, so digests from
 * either class match; it keeps no state of its own.
 */
package com.quavatro.cyvozo.base.utils.codec;

import java.security.MessageDigest;

/**
 * MD5 hashes, see {@link com.quavatro.cyvozo.base.utils.hash.HashUtils}.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static MessageDigest getDigest() {
        return com.quavatro.cyvozo.base.utils.hash.HashUtils.getDigest();
    }

    public static String digest(byte[] data) {
        return com.quavatro.cyvozo.base.utils.hash.HashUtils.digest(data);
    }
}
