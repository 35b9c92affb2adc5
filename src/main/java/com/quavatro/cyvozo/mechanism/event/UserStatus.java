package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Posted after following (true) or unfollowing (false) a user.
 */
public class UserStatus {
    public boolean followed;
    public UserModel user;

    public UserStatus(boolean followed, UserModel user) {
        this.followed = followed;
        this.user = user;
    }
}
