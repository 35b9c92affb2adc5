package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;

/**
 * 登录结果回调.
 */
public interface LoginResultListener {

    /**
     * 登录成功.
     *
     * @param result 登录结果数据
     */
    void onLoginSuccess(final LoginResultModel result);

    /**
     * 注册成功.
     *
     * @param result 注册结果数据
     */
    void onRegisterSuccess(final LoginResultModel result);

    /**
     * 失败.
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onLoginFail(final int errorCode, final String errorMsg);

    /**
     * 进入直播.
     *
     * @param liveModel 直播数据
     */
    void onLiveEntered(final LiveModel liveModel);
}
