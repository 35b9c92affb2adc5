/*
 * Chainable view over any Iterable: transform and filter wrap the current view in lazy Iterables
 * from Iterables, so nothing is read until iteration or a call to toList, toSet or forEach. Every
 * new iterator re-reads the source from its start.
 */
package com.quavatro.cyvozo.common.collect;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public abstract class FluentIterable<T> implements Iterable<T> {
    public static <T> FluentIterable<T> of(T[] array) {
        // Arrays.asList is a fixed-size view backed by the array, so later writes to the array
        // show up when iterating.
        return from(Arrays.asList(array));
    }

    public static <T> FluentIterable<T> from(Iterable<? extends T> iterable) {
        return new FluentIterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterable.iterator();
            }
        };
    }

    public <R> FluentIterable<R> transform(Func1<T, R> fn) {
        return from(Iterables.map(this, fn));
    }

    public FluentIterable<T> filter(Func1<T, Boolean> fn) {
        return from(Iterables.filter(this, fn));
    }

    public List<T> toList() {
        return Iterables.toList(this);
    }

    public Set<T> toSet() {
        return Iterables.toSet(this);
    }

    public void forEach(Action1<T> function) {
        Iterables.forEach(this, function);
    }

    @Override
    public String toString() {
        return "FluentIterable{}";
    }
}
