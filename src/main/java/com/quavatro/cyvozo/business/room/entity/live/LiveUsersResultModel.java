/*
 * Holds a page of room users as UserModel entries plus a total count.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class LiveUsersResultModel extends BaseModel {
    public ArrayList<UserModel> users;
    public int total;
}
