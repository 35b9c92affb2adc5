/*
 * Forwards the one answer of a sign-in Observable to a LoginPresenterCallback: the parsed response
 * goes to onResult, a failure goes to onError, and completion does nothing more.
 */
package com.wellara.chorus.ktv.login.model;

import com.wellara.chorus.ktv.presenter.LoginPresenterCallback;
import com.wellara.chorus.login.LoginResultModel;

import rx.Subscriber;

/**
 * Hands a sign-in request's answer (or failure) to its callback.
 */
public class LoginCallbackAdapter extends Subscriber<LoginResponse<LoginResultModel>> {
    private final LoginPresenterCallback callback;

    public LoginCallbackAdapter(LoginPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(LoginResponse<LoginResultModel> response) {
        callback.onResult(response);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    /**
     * Nothing to do here, because the callback already got the response in onNext.
     */
    @Override
    public void onCompleted() {
    }
}
