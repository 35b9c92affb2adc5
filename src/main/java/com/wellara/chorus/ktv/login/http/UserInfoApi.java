/*
 * Holds the request entity and the callback for fetching the logged-in user's information.
 * UserInfoReqParam maps to MF_USER_INFO and by default asks for albums and sends an empty aggs. On
 * success, UserInfoCallback casts the response to JsonHttpResponse and, if its result contains a
 * user, hands that user to UserManager to update. On failure it shows a fixed toast, whatever the
 * error code or message.
 */
package com.wellara.chorus.ktv.login.http;

import android.text.TextUtils;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.wellara.chorus.ktv.login.model.UserResultModel;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 获取 当前登录用户信息
 */
public final class UserInfoApi {

    @UrlBuilder.RequestInfo(urlKey = "MF_USER_INFO", builder = InkeDefaultURLBuilder.class)
    public static class UserInfoReqParam extends ParamEntity {
        public int id;
        /**
         * 是否请求用户相册
         */
        public boolean with_album = true;
        public String aggs = "";
    }

    public static final class UserInfoCallback implements HttpCallback {

        @Override
        public final void onSuccess(HttpResponse httpResponse) {
            JsonHttpResponse dataModule = (JsonHttpResponse) httpResponse;
            if (null == dataModule) {
                return;
            }

            // The result must be a UserResultModel, or this cast throws. A missing result or user
            // leaves UserManager unchanged.
            UserResultModel userResult = (UserResultModel) dataModule.getResult();
            if (userResult != null && userResult.user != null) {
                UserManager.getInstance().updateUser(userResult.user);
            }
        }

        @Override
        public final void onFail(int errorCode, String errorMsg) {
            TextUtils.isEmpty(errorMsg);
            ToastUtils.show("数据请求失败，请稍后再试～");
        }
    }
}
