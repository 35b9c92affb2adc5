/*
 * Delivers each input on the Android main thread: directly if already there, otherwise by posting
 * to a main-looper Handler, which runs it later, after intercept has returned.
 */
package com.quavatro.cyvozo.common.flow;

import android.os.Handler;
import android.os.Looper;

public class MainThreadFilter<A, S> implements StatefulChain.Interceptor2<A, S> {
    @Override
    public void intercept(StatefulChain<A, S> stream, final A input, final StatefulChain.Receiver<A> next) {
        if (isMainThread()) {
            next.accept(input);
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                next.accept(input);
            }
        });
    }

    private static boolean isMainThread() {
        // Threads without a Looper get null here, so they count as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
