package com.quavatro.cyvozo.base.utils.rsa;

/**
 * The RSA helpers under the package name some callers use; see
 * {@link com.quavatro.cyvozo.base.utils.crypto.RsaUtils}.
 */
public final class RsaUtils extends com.quavatro.cyvozo.base.utils.crypto.RsaUtils {
    private RsaUtils() {
    }
}
