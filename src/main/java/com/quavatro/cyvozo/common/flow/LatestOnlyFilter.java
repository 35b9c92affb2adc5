/*
 * Passes the first input through at once, then holds only the newest later input and releases it
 * downstream on each nth Ticker tick. The caller's thread and Ticker's main-thread callback share
 * the deque under its monitor.
 */
package com.quavatro.cyvozo.common.flow;

import java.util.ArrayDeque;
import java.util.Deque;

public class LatestOnlyFilter<A, S> implements StatefulChain.Interceptor2<A, S>, Ticker.OnTickListener {
    private final Deque<A> pending = new ArrayDeque<A>(1);
    private volatile StatefulChain.Receiver<A> downstream;
    private volatile boolean isFirst = true;

    public LatestOnlyFilter(int n) {
        Ticker.everyNTicks(n, this);
    }

    @Override
    public void intercept(StatefulChain<A, S> stream, A input, StatefulChain.Receiver<A> next) {
        if (isFirst) {
            next.accept(input);

            isFirst = false;
            return;
        }

        downstream = next;
        synchronized (pending) {
            pending.addLast(input);
            // Trims the deque to one element: if a, b and c arrive before a tick, only c is left.
            while (pending.size() > 1) {
                pending.removeFirst();
            }
        }
    }

    @Override
    public void onTick(int tick) {
        if (downstream == null) {
            return;
        }

        final StatefulChain.Receiver<A> down = downstream;
        A last;
        synchronized (pending) {
            // pollLast empties the deque, so a tick with nothing new sends nothing and no value is
            // sent twice.
            last = pending.pollLast();
        }
        if (last == null) {
            return;
        }
        down.accept(last);
    }
}
