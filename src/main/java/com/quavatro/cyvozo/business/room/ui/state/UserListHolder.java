/*
 * Pairs a user count with a list of users, stored as given without checking that they match.
 */
package com.quavatro.cyvozo.business.room.ui.state;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class UserListHolder {
    public int count;
    public List<UserModel> users;

    public UserListHolder(int count, List<UserModel> users) {
        this.count = count;
        this.users = users;
    }
}
