/*
 * Holds one process-wide StatefulChain whose actions pair an Update tag with a UserListHolder and
 * whose value is that holder. The static store is built once when the class loads, and every
 * caller of getStore shares it.
 */
package com.quavatro.cyvozo.business.room.onlineusernum;

import com.quavatro.cyvozo.business.room.ui.state.UserListHolder;
import com.quavatro.cyvozo.common.flow.DistinctFilter;
import com.quavatro.cyvozo.common.flow.EnumValuePair;
import com.quavatro.cyvozo.common.flow.MainThreadFilter;
import com.quavatro.cyvozo.common.flow.StatefulChain;
import com.quavatro.cyvozo.common.flow.ThrottleFilter;

import java.util.concurrent.TimeUnit;

public class OnlineUserNumStore {
    public enum OnlineUserNumAction {
        Update
    }

    /**
     * Ignores its second argument and returns the pair's value, so the result comes only from the
     * incoming action's holder and never from what the chain held before.
     */
    private final static StatefulChain.Reducer<EnumValuePair<OnlineUserNumAction, UserListHolder>, UserListHolder>
            valueSelector = new StatefulChain.Reducer<EnumValuePair<OnlineUserNumAction, UserListHolder>, UserListHolder>() {
        @Override
        public UserListHolder reduce(EnumValuePair<OnlineUserNumAction, UserListHolder> pair, UserListHolder event) {
            return pair.value;
        }
    };

    /**
     * The reducer, a null second argument, and the distinct, one-second throttle and main-thread
     * filters are handed to the chain in this order.
     */
    private final static StatefulChain<EnumValuePair<OnlineUserNumAction, UserListHolder>, UserListHolder> store =
            new StatefulChain<>(valueSelector,
                    null,
                    new DistinctFilter<>(),
                    new ThrottleFilter<>(1, TimeUnit.SECONDS),
                    new MainThreadFilter<>());

    public static StatefulChain<EnumValuePair<OnlineUserNumAction, UserListHolder>, UserListHolder> getStore() {
        return store;
    }
}
