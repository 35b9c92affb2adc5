/*
 * Builds and sends the account login and live-recommendation HTTP requests through RxHttp, and
 * stores one preference flag. Each request is a nested ParamEntity subclass whose RequestInfo
 * annotation gives the endpoint path and the URL builder, and whose public fields carry the
 * values. login passes a null callback, so callers work with the returned Observable. One eagerly
 * created instance is shared through getInstance.
 */
package com.quavatro.cyvozo.business.login.model.manager;

import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.LoginParams;
import com.quavatro.cyvozo.business.login.model.ParsedJsonResponse;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class LoginDataManager {
    private static final LoginDataManager instance = new LoginDataManager();

    private LoginDataManager() {

    }

    public static LoginDataManager getInstance() {
        return instance;
    }

    /**
     * Copies platform, code, secret and visitor id from LoginParams into the request entity and
     * adds the device name from NetworkConfig. The request is sent with requestPost, while
     * getLiveRecommend uses RxHttp.request.
     */
    static Observable<ParsedJsonResponse<LoginResultModel>> loginWithParams(LoginParams params, HttpCallback<ParsedJsonResponse<LoginResultModel>> callback) {
        ReqWXLoginParam param = new ReqWXLoginParam();
        param.platform = params.getPlatform();
        param.code = params.getCode();
        param.secret = params.getSecret();
        param.visitor_id = params.getVisitorId();
        param.dev_name = NetworkConfig.devName;
        return RxHttp.requestPost(param, new ParsedJsonResponse<>(LoginResultModel.class), callback, (byte) 0);
    }

    public Observable<ParsedJsonResponse<LoginResultModel>> login(LoginParams params) {
        return loginWithParams(params, null);
    }

    /**
     * Sets FIRST_IN_SHORT_PLAY_PRAISE to true and then commits in the same call, so callers need
     * no separate save step.
     */
    public void markShortPlayPraiseShown() {
        PreferenceCache.getInstance().putBoolean("FIRST_IN_SHORT_PLAY_PRAISE", true);
        PreferenceCache.getInstance().commitEdits();
    }

    /**
     * Sends an empty parameter entity, so only the annotated endpoint and builder shape the
     * request.
     */
    public Observable<ModelHttpResponse<LiveRecommendResultModel>> getLiveRecommend(HttpCallback<ModelHttpResponse<LiveRecommendResultModel>> callback) {
        return RxHttp.request(new ReqLiveRecommendParam(), new ModelHttpResponse<>(LiveRecommendResultModel.class), callback, (byte) 0);
    }

    @UrlBuilder.RequestInfo(url = "App_HOST/api/link/get_recommend", builder = InkeDefaultURLBuilder.class)
    private static class ReqLiveRecommendParam extends ParamEntity {

    }

    /**
     * visitor_id is an int and the other fields are strings. All of them are filled in by
     * loginWithParams before sending.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/account/code_login", builder = InkeDefaultURLBuilder.class)
    private static class ReqWXLoginParam extends ParamEntity {
        public String code;
        public String dev_name;
        public String platform;
        public String secret;
        public int visitor_id;
    }
}
