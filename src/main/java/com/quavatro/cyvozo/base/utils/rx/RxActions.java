package com.quavatro.cyvozo.base.utils.rx;

import com.quavatro.cyvozo.logger.AppLogger;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Small Rx actions.
 */
public final class RxActions {
    private RxActions() {
    }

    public static Action0 fromRunnable(final Runnable runnable) {
        return new Action0() {
            @Override
            public void call() {
                runnable.run();
            }
        };
    }

    /** An error handler that logs the error, so a subscription never fails unhandled. */
    public static Action1<Throwable> errorAction() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                AppLogger.error(throwable, "RxActions.errorAction");
            }
        };
    }
}
