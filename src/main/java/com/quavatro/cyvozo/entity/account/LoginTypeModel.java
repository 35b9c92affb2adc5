/*
 * Carries one login_type string, set through the constructor and left public so it can be changed
 * later.
 */
package com.quavatro.cyvozo.entity.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LoginTypeModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String login_type;

    public LoginTypeModel(String login_type) {
        this.login_type = login_type;
    }
}
