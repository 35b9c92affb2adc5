package com.quavatro.cyvozo.mechanism.user;

/**
 * The logged-in account as {@link UserManager#getAccount()} hands it out.
 */
public interface UserAccount {

    int getUid();

    void addListener(UserListener listener);

    /**
     * Reads the saved login state again.
     */
    void refresh();
}
