package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Asks the room screen to show a user's card; muted tells whether the user is muted in the room.
 */
public class UserInfo {
    public UserModel user;
    public boolean muted;

    public UserInfo(UserModel user) {
        this.user = user;
    }
}
