package com.wellara.chorus.ktv.login.model;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;

/**
 * The server's answer to a profile change: the user as now stored.
 */
public class UserModifyResult extends BaseModel {
    public UserModel user;

    public UserModel getUser() {
        return user;
    }
}
