package com.quavatro.cyvozo.base.utils.guava;

/**
 * A {@link Supplier}, under the name that the service registrations and presenters use.
 */
public interface Supplier2<T> extends Supplier<T> {
}
