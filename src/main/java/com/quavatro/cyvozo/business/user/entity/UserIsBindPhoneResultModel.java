/*
 * Response flag telling whether a phone number is bound to the account.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserIsBindPhoneResultModel extends BaseModel {
    public boolean bind;

}
