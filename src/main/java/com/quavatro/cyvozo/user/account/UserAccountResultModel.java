/*
 * A response model that carries the user's account data in the account field.
 */
package com.quavatro.cyvozo.user.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserAccountResultModel extends BaseModel
{
    private static final long serialVersionUID = 1L;

    public UserAccountModel account;
}
