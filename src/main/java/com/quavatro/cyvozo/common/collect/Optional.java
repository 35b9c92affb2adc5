/*
 * Holds at most one non-null value, and a null field means empty. Every empty Optional is the
 * shared EMPTY instance, because the no-argument constructor is used only for it. ofNullable sends
 * null to EMPTY, and filter and map return this, EMPTY or a new Optional rather than changing any
 * state.
 */
package com.quavatro.cyvozo.common.collect;

import com.quavatro.cyvozo.base.utils.ObjectUtil;

import java.util.NoSuchElementException;

import rx.functions.Action1;
import rx.functions.Func1;

public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional();

    public static <T> Optional<T> empty() {
        return (Optional) EMPTY;
    }

    private final T value;

    private Optional() {
        this.value = null;
    }

    private Optional(T t) {
        this.value = ObjectUtil.requireNonNull(t);
    }

    public static <T> Optional<T> of(T value) {
        return new Optional(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    /**
     * Throws NoSuchElementException when empty; check isPresent first or use orElse for a
     * fallback.
     */
    public T get() {
        if (this.value == null) {
            throw new NoSuchElementException("No value present");
        }
        return this.value;
    }

    public boolean isPresent() {
        return this.value != null;
    }

    public void ifPresent(Action1<? super T> consumer) {
        if (this.value != null) {
            consumer.call(this.value);
        }
    }

    /**
     * An empty Optional is returned unchanged without calling the predicate. A present one
     * survives only if the predicate returns true, and a null Boolean result throws
     * NullPointerException on unboxing.
     */
    public Optional<T> filter(Func1<? super T, Boolean> predicate) {
        ObjectUtil.requireNonNull(predicate);
        if (!(isPresent()) || predicate.call(this.value).booleanValue()) {
            return this;
        }

        return empty();
    }

    /**
     * A null mapper result becomes empty through ofNullable, so Optional.of("a") mapped to null
     * yields Optional.empty.
     */
    public <U> Optional<U> map(Func1<? super T, ? extends U> mapper) {
        ObjectUtil.requireNonNull(mapper);
        if (!(isPresent()))
            return empty();

        return ofNullable(mapper.call(this.value));
    }

    public T orElse(T other) {
        return this.value != null ? this.value : other;
    }

    @Override
    public boolean equals(Object obj) {
        // All empties are the single EMPTY instance, so this identity check already covers them.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Optional other = (Optional) obj;
        return ObjectUtil.equal(this.value, other.value);
    }

    @Override
    public int hashCode() {
        return ObjectUtil.hashCode(this.value);
    }

    @Override
    public String toString() {
        return this.value != null ? String.format("Optional[%s]", new Object[] { this.value }) : "Optional.empty";
    }

}
