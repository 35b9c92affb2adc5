/*
 * Response model carrying a list of users, on top of whatever BaseModel supplies.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class RealClubUsers extends BaseModel {

    public List<UserModel> users;
}
