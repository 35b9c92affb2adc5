package com.wellara.chorus.conn.util.function;

import rx.functions.Action1;

/**
 * Iteration helpers.
 */
public final class IterableUtils {
    private IterableUtils() {
    }

    /**
     * Calls action for each element in order; a null iterable does nothing.
     */
    public static <T> void forEach(Iterable<? extends T> iterable, Action1<? super T> action) {
        if (iterable == null) {
            return;
        }
        for (T t : iterable) {
            action.call(t);
        }
    }
}
