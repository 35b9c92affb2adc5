/*
 * Wraps suppliers to change when their delegate runs: memoize keeps the first result it gets, and
 * synchronizedSupplier lets one thread at a time call the delegate.
 */
package com.quavatro.cyvozo.base.utils.guava;

/**
 * Supplier wrappers: {@link #memoize} computes the value once, {@link #synchronizedSupplier}
 * serialises calls to get().
 */
public final class Suppliers {
    private Suppliers() {
    }

    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        // Memoizing an already memoizing supplier adds no second layer.
        if (delegate instanceof MemoizingSupplier) {
            return delegate;
        }
        return new MemoizingSupplier<>(delegate);
    }

    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public T get() {
                // The lock is the wrapper object itself, so two wrappers of one delegate do not
                // exclude each other.
                synchronized (this) {
                    return delegate.get();
                }
            }
        };
    }

    /** Always supplies instance. */
    public static <T> Supplier<T> ofInstance(final T instance) {
        return new Supplier<T>() {
            @Override
            public T get() {
                return instance;
            }
        };
    }

    private static final class MemoizingSupplier<T> implements Supplier<T> {
        private final Supplier<T> delegate;
        /**
         * Volatile and set after value, so a thread that reads true also sees value; a null result
         * is cached too, since the flag is tested, not the value.
         */
        private volatile boolean initialized;
        private T value;

        MemoizingSupplier(Supplier<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T get() {
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        // If the delegate throws, the flag stays false and the next get() tries
                        // again.
                        value = delegate.get();
                        initialized = true;
                    }
                }
            }
            return value;
        }
    }
}
