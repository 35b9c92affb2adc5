package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * The user on the other side of the private chat that is open, kept for the chat's caches and
 * views.
 */
public class IMChatAccountManager {

    private static final IMChatAccountManager instance = new IMChatAccountManager();

    private static volatile UserModel currentUser;

    public static IMChatAccountManager getInstance() {
        return instance;
    }

    public void setCurrentUser(UserModel user) {
        currentUser = user;
    }

    public static UserModel getCurrentUser() {
        return currentUser;
    }
}
