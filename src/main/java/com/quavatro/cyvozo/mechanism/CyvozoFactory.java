package com.quavatro.cyvozo.mechanism;

/**
 * The app's shared managers.
 */
public class CyvozoFactory {

    public static AdminManager getAdminManager() {
        return AdminManager.getInstance();
    }
}
