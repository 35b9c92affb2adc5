package com.wellara.chorus.ktv.presenter;

import com.wellara.chorus.ktv.login.listener.LoginResultListener;

/**
 * Reports sign-in answers to the sign-in screen.
 */
public class LoginPresenter {
    public final LoginResultListener view;

    public LoginPresenter(LoginResultListener view) {
        this.view = view;
    }
}
