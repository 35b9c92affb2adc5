package com.quavatro.cyvozo.mechanism.servicecenter.login;

import android.content.Context;

/**
 * Opens the login flow; the login module registers it with the ServiceCenter.
 */
public interface LoginService {

    /**
     * @param from where the login was asked for, for tracking
     */
    void startLogin(Context context, String from);
}
