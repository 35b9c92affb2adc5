/*
 * Each isEmpty overload treats null the same as an empty collection, map or array, so callers need
 * no separate null check.
 */
package com.quavatro.cyvozo.base.utils.collection;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks.
 */
public class CollectionUtils {
    /**
     * Protected so that CollectionUtil can extend this class.
     */
    protected CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
