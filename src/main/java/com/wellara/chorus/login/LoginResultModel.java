/*
 * Serializable login result with public fields and defaults. It holds the user id, session,
 * first-login and visitor flags, profile fields and device details.
 */
package com.wellara.chorus.login;

import com.wellara.chorus.model.BaseModel;

public class LoginResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int uid = 0;
    public String session = "";
    public boolean first_login =false;
    public boolean new_add =false;
    public boolean isVisitor =false;
    public int status=0;
    public String nick = "";
    public String portrait = "";
    public int gender = 3;
    /**
     * Unlike the text fields above, country_code, phone and secret start as null.
     */
    public String country_code ;
    public String phone;
    public boolean is_new_device;
    public String secret;

    @Override
    public String toString() {
        // Prints only uid, session, the two login flags, phone, secret and is_new_device.
        return "LoginResultModel{" +
                "uid=" + uid +
                ", session='" + session + '\'' +
                ", first_login=" + first_login +
                ", new_add=" + new_add +
                ", phone='" + phone + '\'' +
                ", secret='" + secret + '\'' +
                ", is_new_device=" + is_new_device +
                '}';
    }
}
