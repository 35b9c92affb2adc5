/*
 * Static helpers for equality and hashing that tolerate null.
 */
package com.quavatro.cyvozo.base.utils;

import java.util.Arrays;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; null against a non-null value is unequal, whichever side it is on.
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object o) {
        return o != null ? o.hashCode() : 0;
    }

    /**
     * Arrays.hashCode over the varargs array; a null array gives 0.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
