/*
 * Holds the result of a login: uid, session, new-user and device flags, phone, secret, country
 * code and a bind-phone switch. Fields default to uid 0, an empty session, and false for
 * first_login, new_add and isVisitor. toString prints most fields but leaves out isVisitor and
 * country_code.
 */
package com.quavatro.cyvozo.entity.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LoginResultModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public int uid = 0;
    public String session = "";
    public boolean first_login = false;

    public boolean new_add = false;

    public String phone;

    public String secret;

    public boolean is_new_device;

    public boolean isVisitor = false;//是否为游客登陆

    public String country_code;

    public int open_bind_phone = 0;

    /**
     * 0 不弹 1 弹
     */
    public boolean isOpenBindPhone() {
        // Only 1 turns the prompt on; 0 or any other number gives false.
        return open_bind_phone == 1;
    }

    @Override
    public String toString() {
        return "LoginResultModel{" +
                "uid=" + uid +
                ", session='" + session + '\'' +
                ", first_login=" + first_login +
                ", new_add=" + new_add +
                ", phone='" + phone + '\'' +
                ", secret='" + secret + '\'' +
                ", is_new_device=" + is_new_device +
                ", open_bind_phone=" + open_bind_phone +
                '}';
    }
}
