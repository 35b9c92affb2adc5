package com.wellara.chorus.ktv.presenter;

import com.wellara.chorus.ktv.login.model.LoginResponse;
import com.wellara.chorus.login.LoginResultModel;

/**
 * Turns a sign-in answer into success or failure for the presenter's screen: success needs error
 * code 0 and a login result.
 */
public class LoginPresenterCallback {
    private final LoginPresenter presenter;

    public LoginPresenterCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void onResult(LoginResponse<LoginResultModel> response) {
        if (response == null) {
            presenter.view.onLoginFailed(-1, null);
            return;
        }
        LoginResultModel result = response.getData();
        if (response.getErrorCode() == 0 && result != null) {
            presenter.view.onLoginSucceeded(result);
        } else {
            presenter.view.onLoginFailed(response.getErrorCode(), response.getErrorMessage());
        }
    }

    public void onError(Throwable error) {
        presenter.view.onLoginFailed(-1, null);
    }
}
