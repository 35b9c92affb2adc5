package com.quavatro.cyvozo.base.utils.collection;

/**
 * Null-safe emptiness checks: the same calls as {@link CollectionUtils}.
 */
public final class CollectionUtil extends CollectionUtils {
    private CollectionUtil() {
    }
}
