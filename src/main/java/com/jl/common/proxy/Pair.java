package com.jl.common.proxy;

/**
 * A key and its value, e.g. one parameter of a logged event.
 */
public class Pair<K, V> {
    public final K first;
    public final V second;

    public Pair(K first, V second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return first + "=" + second;
    }
}
