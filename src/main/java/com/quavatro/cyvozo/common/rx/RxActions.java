package com.quavatro.cyvozo.common.rx;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The Rx actions of {@link com.quavatro.cyvozo.base.utils.rx.RxActions} under the package some
 * callers use.
 */
public final class RxActions {
    private RxActions() {
    }

    public static Action0 fromRunnable(Runnable runnable) {
        return com.quavatro.cyvozo.base.utils.rx.RxActions.fromRunnable(runnable);
    }

    public static Action1<Throwable> errorAction() {
        return com.quavatro.cyvozo.base.utils.rx.RxActions.errorAction();
    }
}
