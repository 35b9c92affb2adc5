package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.logger.AppLogger;

import rx.Subscriber;

/**
 * Subscriber that ignores the items and logs an error under its tag, then calls {@link #onFailed()}.
 * {@link #onFinished()} runs when the stream ends either way.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
    private final String tag;

    public DefaultSubscriber() {
        this("");
    }

    public DefaultSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.error(e, "DefaultSubscriber onError: %s", tag);
        onFailed();
        onFinished();
    }

    @Override
    public void onNext(T t) {
    }

    protected void onFailed() {
    }

    protected void onFinished() {
    }
}
