package com.wellara.chorus.ktv.event;

/**
 * The signed-in user's profile was changed on the server.
 */
public class UserInfoChangedEvent {
}
