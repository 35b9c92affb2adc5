/*
 * Session check result telling whether the session has expired and, as a string, when it expires.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserCheckSessionResultModel extends BaseModel {
    private static final long serialVersionUID = 1L;



    public boolean is_expire;
    public String expire_time;

}
