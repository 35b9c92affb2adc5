package com.quavatro.cyvozo.business.login.presenter;

import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.LoginParams;
import com.quavatro.cyvozo.business.login.ui.PhoneInfoEditActivity;
import com.quavatro.cyvozo.business.login.ui.view.LoginResultListener;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * Runs the sign-in steps for a sign-in screen (LoginDialogActivity, PhoneInfoEditView) and
 * reports to it through LoginResultListener.
 */
public class LoginPresenter {
    private final LoginResultListener view;

    public LoginPresenter(LoginResultListener view) {
        this.view = view;
    }

    /**
     * Code login with the code a third party (WeChat) returned: code 0 with an account is a
     * sign-in, 1403 a new account that still has to verify a phone, anything else a failure.
     */
    public void loginWithWeixin(final String platform, String code, String secret) {
        int visitorId = UserManager.getInstance().isGuest() ? UserManager.getInstance().getUid() : 0;
        LoginModel.login(new LoginParams(platform, code, secret, visitorId), new ResultCallback<LoginResultModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(LoginResultModel result, int code) {
                if (code == 0 && result != null) {
                    view.onLoginSuccess(result);
                } else if (code == 1403) {
                    view.onRegisterSuccess(result);
                } else {
                    view.onLoginFail(code, result != null ? result.error_msg : null);
                }
            }
        });
    }

    /**
     * The signed-in account's profile is incomplete: it is filled in on PhoneInfoEditActivity.
     */
    public void openPhoneInfoEdit() {
        if (view instanceof Context) {
            Context context = (Context) view;
            ActivityLauncher.start(context, new Intent(context, PhoneInfoEditActivity.class));
        }
    }

    /**
     * Asks which room a new account should be taken to; the first recommended room (or none)
     * goes to onLiveEntered.
     */
    public void loadRecommendLive() {
        LoginModel.fetchFirstGotoRoomInfo(new ResultCallback<LiveRecommendResultModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(LiveRecommendResultModel result, int code) {
                LiveModel live = null;
                if (result != null && result.lives != null && !result.lives.isEmpty()) {
                    live = result.lives.get(0);
                }
                view.onLiveEntered(live);
            }
        });
    }
}
