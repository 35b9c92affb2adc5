package com.quavatro.cyvozo.mechanism.user;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Callbacks of {@link UserManager} for login, logout and changes of the current user. Every callback does
 * nothing by default, so a listener overrides only what it needs.
 */
public abstract class UserListener {

    public void onLogin() {
    }

    public void onLogout() {
    }

    /**
     * The current user's data was saved again.
     */
    public void onUpdate() {
    }

    /**
     * Called after each login, logout and user change.
     */
    public void onUserStateChanged() {
    }

    public void onUserChanged(UserModel old, UserModel novelUser) {
    }
}
