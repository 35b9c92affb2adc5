/*
 * Forwards an input only if the interval has passed since the last forwarded one; inputs inside
 * the window are dropped, not delayed.
 */
package com.quavatro.cyvozo.common.flow;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class ThrottleFilter<A, S> implements StatefulChain.Interceptor2<A, S> {
    /**
     * Starting at -1 lets the first input pass. With 500 ms, a pass at 1000 blocks an input at
     * 1300, but one at 1500 passes.
     */
    private volatile long lastEmitTime = -1;
    private final long intervalMillis;

    public ThrottleFilter(int interval, TimeUnit unit) {
        intervalMillis = unit.toMillis(interval);
    }

    @Override
    public void intercept(StatefulChain<A, S> stream, A input, StatefulChain.Receiver<A> next) {
        long current = SystemClock.elapsedRealtime();
        // 上次配置在一段时间之内，被忽略
        if (lastEmitTime > 0 && current - lastEmitTime < intervalMillis) {
            return;
        }

        lastEmitTime = current;
        next.accept(input);
    }
}
