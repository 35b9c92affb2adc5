package com.wellara.chorus.ktv.event.room;

import com.wellara.chorus.user.UserModel;

/**
 * A user of the room was tapped.
 */
public class AudienceSelectedEvent {
    public final UserModel user;

    public AudienceSelectedEvent(UserModel user) {
        this.user = user;
    }
}
