/*
 * Holds a static Store of UserModel with a single Update action, whose reducer replaces the whole
 * state with the action's payload. The store starts with a null state and a new Middleware.
 */
package com.quavatro.cyvozo.business.user.account.store;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.store.ActionPayload;
import com.quavatro.cyvozo.common.store.Middleware;
import com.quavatro.cyvozo.common.store.Store;

public class UserInfoStore {

    public enum UserInfoAction {
        Update
    }

    private static final Store.Reducer<ActionPayload<UserInfoAction, UserModel>, UserModel> updateReducer = new Store.Reducer<ActionPayload<UserInfoAction, UserModel>, UserModel>() {
        @Override
        public UserModel reduce(ActionPayload<UserInfoAction, UserModel> action, UserModel userModel) {
            // The previous model is ignored, so an Update whose payload is null clears the state.
            return action.payload;
        }
    };

    private static final Store<ActionPayload<UserInfoAction, UserModel>, UserModel> store = new Store<>(updateReducer, null, new Middleware<>());
}
