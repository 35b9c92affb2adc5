/*
 * Response model that tells whether the account's phone is bound, through one public boolean on
 * top of BaseModel.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 手机是否绑定
 */
public class IsPhoneBindModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * false表示未绑定;true表示已绑定
     */
    public boolean bind;


}
