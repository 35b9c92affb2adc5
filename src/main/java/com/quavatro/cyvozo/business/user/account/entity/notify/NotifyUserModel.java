/*
 * Serializable entry that pairs a name and a UserModel with integer total and stat fields. Its
 * instances fill NotifyRecentResultModel.recent.
 */
package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class NotifyUserModel implements Serializable {
    public String name;
    /**
     * 用户信息
     */
    public UserModel user;
    public int total;
    public int stat;
}
