/*
 * Counts for a user: followings, followers and groups, each as an int.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserNumrelationsModel extends BaseModel {
    public int num_followings;
    public int num_followers;
    public int num_groups;

}
