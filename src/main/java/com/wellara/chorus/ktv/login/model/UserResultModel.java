package com.wellara.chorus.ktv.login.model;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;

/**
 * The server's answer to a user info request.
 */
public class UserResultModel extends BaseModel {
    public UserModel user;
}
