/*
 * Serializable parameter model holding only the login type string set by its constructor.
 */
package com.wellara.chorus.login;

import com.wellara.chorus.model.BaseModel;

//登录传参
public class LoginTypeModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String login_type;

    public LoginTypeModel(String login_type){
        this.login_type = login_type;
    }
}
