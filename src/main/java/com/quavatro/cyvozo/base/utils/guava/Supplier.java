package com.quavatro.cyvozo.base.utils.guava;

/**
 * Supplies a value on demand.
 */
public interface Supplier<T> {
    T get();
}
