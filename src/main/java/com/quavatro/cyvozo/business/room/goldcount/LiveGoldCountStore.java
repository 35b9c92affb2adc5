/*
 * Holds one app-wide gold count in a StatefulChain that starts at 0. Its reducer ignores the old
 * state and takes the value carried by each Update action. Three interceptors are handed to the
 * chain. Callers all reach the chain through getGoldCountStore().
 */
package com.quavatro.cyvozo.business.room.goldcount;

import com.quavatro.cyvozo.common.flow.DistinctFilter;
import com.quavatro.cyvozo.common.flow.EnumValuePair;
import com.quavatro.cyvozo.common.flow.LatestOnlyFilter;
import com.quavatro.cyvozo.common.flow.MainThreadFilter;
import com.quavatro.cyvozo.common.flow.StatefulChain;

public class LiveGoldCountStore {
    public enum LiveGoldCountAction {
        Update
    }

    // The new state is simply the value carried by the action
    private static final StatefulChain.Reducer<EnumValuePair<LiveGoldCountAction, Integer>, Integer> goldCountReducer = new StatefulChain.Reducer<EnumValuePair<LiveGoldCountAction, Integer>, Integer>() {
        @Override
        public Integer reduce(EnumValuePair<LiveGoldCountAction, Integer> action, Integer oldState) {
            return action.value;
        }
    };

    /**
     * The interceptors are listed in this order: DistinctFilter, then LatestOnlyFilter with
     * argument 2, then MainThreadFilter.
     */
    private static final StatefulChain<EnumValuePair<LiveGoldCountAction, Integer>, Integer> goldCountStore = new StatefulChain<>(
            goldCountReducer,
            0,
            new StatefulChain.Interceptor2[]{
                    new DistinctFilter<>(),
                    new LatestOnlyFilter<>(2),
                    new MainThreadFilter<>()
            }
    );

    /**
     * Returns the same static instance on every call, so all callers share one gold-count state.
     */
    public static StatefulChain<EnumValuePair<LiveGoldCountAction, Integer>, Integer> getGoldCountStore() {
        return goldCountStore;
    }
}
