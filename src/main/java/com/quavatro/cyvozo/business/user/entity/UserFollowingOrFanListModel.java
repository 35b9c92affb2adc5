/*
 * One page of following or fan entries, with the page's start position and the overall total.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class UserFollowingOrFanListModel extends BaseModel {
    
    public ArrayList<UserFollowingOrFanModel> users;
    public int start;
    public int total;
    
}
