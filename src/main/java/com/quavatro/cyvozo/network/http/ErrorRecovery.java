package com.quavatro.cyvozo.network.http;

import rx.functions.Func1;

/**
 * onErrorReturn function: turns an error into a fallback item through {@link #recover(Throwable)}.
 */
public abstract class ErrorRecovery<T> implements Func1<Throwable, T> {
    @Override
    public T call(Throwable throwable) {
        return handleError(throwable);
    }

    public T handleError(Throwable throwable) {
        return recover(throwable);
    }

    public abstract T recover(Throwable throwable);
}
