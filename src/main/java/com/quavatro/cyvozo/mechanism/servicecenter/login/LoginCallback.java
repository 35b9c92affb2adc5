/*
 * Declares the login operations an implementation must provide: account login, automatic login,
 * plain logout, logout with an account, and saving login info. Every operation except saving takes
 * an Android Context.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.login;

import android.content.Context;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;

public interface LoginCallback {
    void loginWithAccount(Context context, String exit);

    void autoLogin(Context context);

    void logout(Context context);

    void logoutWithAccount(Context context, String exit);

    /**
     * 保存登录信息
     *
     * @param info {@link LoginUserInfoBean}
     */
    void saveLoginInfo(LoginUserInfoBean info);
}
