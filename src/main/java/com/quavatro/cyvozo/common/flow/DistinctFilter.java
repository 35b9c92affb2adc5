/*
 * Forwards an input unless it is the identical reference last forwarded; equals is never used, and
 * null inputs always pass.
 */
package com.quavatro.cyvozo.common.flow;

public class DistinctFilter<A, S> implements StatefulChain.Interceptor2<A, S> {
    private volatile A lastValue;

    @Override
    public void intercept(StatefulChain<A, S> stream, A input, StatefulChain.Receiver<A> next) {
        if (lastValue != null && lastValue == input) {
            return;
        }

        lastValue = input;
        next.accept(input);
    }
}
