/*
 * Passes each emitted action through the interceptors in order, then to a reducer that replaces
 * the held state, then runs every registered Runnable. Each interceptor gets the next stage as a
 * Receiver and may forward, drop or defer the action.
 */
package com.quavatro.cyvozo.common.flow;

import java.util.ArrayList;
import java.util.List;

public final class StatefulChain<A, S> {
    public interface Reducer<A, S> {
        S reduce(A action, S prevState);
    }

    private S state;
    private final Reducer<A, S> reducer;
    private final List<Runnable> cleanups = new ArrayList<Runnable>();
    private final Interceptor2<A, S> dispatchInterceptor = new Interceptor2<A, S>() {
        @Override
        public void intercept(StatefulChain<A, S> stream, A input, Receiver<A> next) {
            // The lock is the dispatch interceptor object, one per chain, so reducer calls on a
            // chain are serialized.
            synchronized (this) {
                state = stream.reducer.reduce(input, state);
            }
            for (int i = 0; i < cleanups.size(); i++) {
                stream.cleanups.get(i).run();
            }
        }
    };

    public interface Receiver<A> {
        void accept(A value);
    }

    @SafeVarargs
    public StatefulChain(Reducer<A, S> reducer, S initState, Interceptor2<A, S>... interceptors) {
        this.reducer = reducer;
        this.state = initState;

        receivers.add(new Receiver<A>() {
            @Override
            public void accept(A value) {
                dispatchInterceptor.intercept(StatefulChain.this, value, null);
            }
        });
        // Built from the back. With interceptors X and Y, Y wraps the final reducer stage first
        // and then X wraps Y, leaving receivers as [X, Y, final] with index 0 as the entry point.
        for (int i = interceptors.length - 1; i >= 0; i--) {
            final Interceptor2<A, S> interceptor = interceptors[i];
            final Receiver<A> next = receivers.get(0);

            receivers.add(0, new Receiver<A>() {
                @Override
                public void accept(A input) {
                    interceptor.intercept(StatefulChain.this, input, next);
                }
            });
        }
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so this list
     * already exists when the constructor fills it.
     */
    private final List<Receiver<A>> receivers = new ArrayList<Receiver<A>>();

    public interface Interceptor2<A, S> {

        void intercept(StatefulChain<A, S> chain, A input, Receiver<A> next);

    }

    public S emit(A val) {
        Receiver<A> first = receivers.get(0);
        first.accept(val);
        // The returned state includes this action only if every interceptor passed it on
        // synchronously; a dropped or deferred action leaves the state unchanged.
        return getState();
    }

    public S getState() {
        return state;
    }

    public Runnable register(final Runnable cleanup) {
        cleanups.add(cleanup);
        return new Runnable() {
            @Override
            public void run() {
                cleanups.remove(cleanup);
            }
        };
    }

}
