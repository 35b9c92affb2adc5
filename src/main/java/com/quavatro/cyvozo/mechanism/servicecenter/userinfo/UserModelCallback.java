package com.quavatro.cyvozo.mechanism.servicecenter.userinfo;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Kept only for older callers; it receives the UserModel from a user info lookup.
 */
@Deprecated
public interface UserModelCallback {
    /**
     * 用户信息回调
     */
    void onUser(UserModel user);
}
