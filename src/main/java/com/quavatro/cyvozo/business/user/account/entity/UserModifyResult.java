package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * The server's answer to a profile change: the user as now stored.
 */
public class UserModifyResult extends BaseModel {
    public UserModel user;

    public UserModel getUser() {
        return user;
    }
}
