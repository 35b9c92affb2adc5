package com.wellara.chorus.ktv.login.listener;

import com.wellara.chorus.login.LoginResultModel;

/**
 * Outcome of a sign-in.
 */
public interface LoginResultListener {
    void onLoginSucceeded(LoginResultModel result);

    /**
     * error -1 means no answer; message may be empty.
     */
    void onLoginFailed(int error, String message);
}
