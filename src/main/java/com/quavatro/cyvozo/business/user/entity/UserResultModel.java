/*
 * Holds a single UserModel as a response body; UN_INKE_VERIFY and INKE_VERIFY are the int codes 0
 * and 1, which match the int inke_verify field that FollowingDatabase stores.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class UserResultModel extends BaseModel {

    public UserModel user;

    public static final int UN_INKE_VERIFY = 0;
    public static final int INKE_VERIFY = 1;
}
