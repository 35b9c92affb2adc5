/*
 * Response model for a room's managers, holding their user models and the maximum number allowed.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * 管理员列表
 */
public class AdminListModel extends BaseModel {

    public ArrayList<UserModel> manager;

    public int limit_count;// 上限数量

}
