/*
 * Stores login preferences in PreferenceCache and runs two requests through LoginDataManager,
 * reporting each result to a ResultCallback. The stored preferences are the layout number and the
 * user info as Gson JSON. login calls onStart, observes the request on the Android main thread,
 * and forwards the parsed value with its code, or null with -1 on error. fetchFirstGotoRoomInfo
 * calls onStart, requests live recommendations, and forwards the data with a mapped code, or null
 * with -1 when the request fails or returns no data.
 */
package com.quavatro.cyvozo.business.login.model;

import com.google.gson.Gson;
import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorCodeMapper;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LoginModel {
    public static void saveLoginLayout(int layout) {
        // Saved as given; LoginLayoutSubscriber limits the value to 0..3 before calling.
        PreferenceCache.getInstance().putInt("login_layout", layout);
        PreferenceCache.getInstance().commitEdits();
    }

    public static void saveUserInfo(LoginUserInfoBean userInfoBean) {
        Gson gson = new Gson();
        // The bean is written as JSON under user_info, and a null bean is stored as the text
        // "null" by Gson.
        PreferenceCache.getInstance().putString("user_info", gson.toJson(userInfoBean));
        PreferenceCache.getInstance().commitEdits();
    }

    /**
     * Carries no fields, so its annotation alone supplies the layout endpoint key and the URL
     * builder.
     */
    @UrlBuilder.RequestInfo(urlKey = "APP_SERVICE_INFO/serviceinfo/layout", enabled = true, builder = InkeDefaultURLBuilder.class)
    private static class LoginLayoutParam extends ParamEntity {
    }

    public static void login(LoginParams params, final ResultCallback<LoginResultModel> callback) {
        // onStart runs on the caller's thread before the request starts, while later callbacks
        // arrive on the main thread because of observeOn.
        callback.onStart();
        System.currentTimeMillis();
        LoginDataManager.getInstance().login(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ParsedJsonResponse<LoginResultModel>>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                // Every error is reported the same way, as a null result with code -1.
                callback.onResult(null, -1);
            }

            public void onNext(ParsedJsonResponse<LoginResultModel> resultModelParsedJsonResponse) {
                handleResponse(resultModelParsedJsonResponse);
            }

            public void handleResponse(ParsedJsonResponse<LoginResultModel> model) {
                // A null parsed response produces no onResult call, so onStart is not followed by
                // a result in that case.
                if (model != null) {
                    callback.onResult(model.getValue(), model.getCode());
                }
            }
        });
    }

    public static void fetchFirstGotoRoomInfo(final ResultCallback<LiveRecommendResultModel> callback) {
        callback.onStart();
        LoginDataManager.getInstance().getLiveRecommend(new HttpCallback<ModelHttpResponse<LiveRecommendResultModel>>() {
            public void onSuccess(ModelHttpResponse<LiveRecommendResultModel> model) {
                onRecommendResult(model);
            }

            public void onRecommendResult(ModelHttpResponse<LiveRecommendResultModel> recommendResultModel) {
                ResultCallback resultCallback = callback;
                if (resultCallback == null) {
                } else if (recommendResultModel.isSuccess() && recommendResultModel.getData() != null) {
                    callback.onResult(recommendResultModel.getData(), ErrorCodeMapper.map(recommendResultModel.getCode()));
                } else {
                    callback.onResult(null, -1);
                }
            }

            public void onFail(int code, String msg) {
                ResultCallback resultCallback = callback;
                if (resultCallback == null) {
                    return;
                }
                resultCallback.onResult(null, -1);
            }
        }).subscribe(new DefaultSubscriber("getFirstGotoRoomInfo"));
    }
}
