/*
 * Result that holds a list of NotifyUserModel entries next to an integer total, both as public
 * fields on BaseModel.
 */
package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class NotifyRecentResultModel extends BaseModel {
    public ArrayList<NotifyUserModel> recent;
    public int total;
}
