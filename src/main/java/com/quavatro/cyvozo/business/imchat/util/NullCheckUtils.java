/*
 * A single static test that reports whether any reference is null.
 */
package com.quavatro.cyvozo.business.imchat.util;

public class NullCheckUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }
}
