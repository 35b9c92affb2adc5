package com.quavatro.inke.base.track.util;

import android.util.Pair;

/**
 * Pair factory.
 */
public final class PairUtil {
    private PairUtil() {
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }
}
