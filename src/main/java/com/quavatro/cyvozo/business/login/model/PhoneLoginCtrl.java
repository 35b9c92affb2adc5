/*
 * Builds and posts phone-number account requests, each returning an RxHttp Observable. The
 * requests cover asking for a verification code, logging in with a code, binding a phone,
 * unlocking an account and a token login. Each public method fills a private parameter class and
 * posts it with a response handler for the expected model. The class's annotation supplies the
 * endpoint key and the URL builder. phoneLogin also saves a fixed 30-day login expiry before
 * posting, and verifyLogin passes no callback and maps the handler to its model.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class PhoneLoginCtrl {
    /**
     * The secret is supplied by the caller rather than built here, unlike AccountCtrl.buildSecret.
     */
    public static Observable<ModelHttpResponse<PhoneVoiceCodeModel>> requestPhoneCode(HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>> callback, String phone, String region, String secret, String phoneCodeSource) {
        UserPhoneCodeRequest param = new UserPhoneCodeRequest();
        param.phone = phone;
        param.region = region;
        param.secret = secret;
        param.source = phoneCodeSource;
        return RxHttp.requestPost(param, new ModelHttpResponse(PhoneVoiceCodeModel.class), callback, (byte) 0);
    }

    public static Observable<ModelHttpResponse<LoginResultModel>> phoneLogin(HttpCallback<ModelHttpResponse<LoginResultModel>> callback, String requestId, String phone, String code, String secret, int visitor_uid) {
        UserPhoneLoginRequest param = new UserPhoneLoginRequest();
        param.phone = phone;
        param.code = code;
        param.secret = secret;
        param.request_id = requestId;
        param.dev_name = NetworkConfig.deviceName;
        param.visitor_uid = visitor_uid;
        // TimeUnit.DAYS.toMillis(30) gives 30 × 86,400,000 = 2,592,000,000, which is stored under
        // login_expire_time before the request whatever its outcome.
        AccountCtrl.saveLoginExpireTime(TimeUnit.DAYS.toMillis(30));
        return RxHttp.requestPost(param, new ModelHttpResponse(LoginResultModel.class), callback, (byte) 0);
    }

    /**
     * The reply is parsed only as a BaseModel, so callers get the response status but no
     * bind-specific data.
     */
    public static Observable<ModelHttpResponse<BaseModel>> bindPhone(HttpCallback<ModelHttpResponse<BaseModel>> callback, String requestId, String phone, String code, String secret) {
        UserPhoneBindRequest param = new UserPhoneBindRequest();
        param.request_id = requestId;
        param.phone = phone;
        param.code = code;
        param.secret = secret;
        return RxHttp.requestPost(param, new ModelHttpResponse(BaseModel.class), callback, (byte) 0);
    }

    public static Observable<ModelHttpResponse<BaseModel>> relieveBlack(HttpCallback<ModelHttpResponse<BaseModel>> callback, int uid, String phone, String secret, String requestId, String code) {
        RelieveBlackRequest param = new RelieveBlackRequest();
        param.uid = uid;
        param.phone = phone;
        param.secret = secret;
        param.request_id = requestId;
        param.code = code;
        // The device name is sent empty here, whereas phoneLogin sends NetworkConfig.deviceName.
        param.dev_name = "";
        return RxHttp.requestPost(param, new ModelHttpResponse(BaseModel.class), callback, (byte) 0);
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/phone_code", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneCodeRequest extends ParamEntity {
        public String phone;
        public String region;
        public String secret;
        public String source;

        private UserPhoneCodeRequest() {
        }
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/phone_login", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneLoginRequest extends ParamEntity {
        public String code;
        public String dev_name;
        public String phone;
        public String request_id;
        public String secret;
        public int visitor_uid;

        private UserPhoneLoginRequest() {
        }
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/phone_bind", builder = InkeDefaultURLBuilder.class)
    private static class UserPhoneBindRequest extends ParamEntity {
        public String code;
        public String phone;
        public String request_id;
        public String secret;

        private UserPhoneBindRequest() {
        }
    }

    /**
     * Posts to the unlock endpoint, where uid names the account and the other fields match the
     * phone-code flow.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/unlock", builder = InkeDefaultURLBuilder.class)
    private static class RelieveBlackRequest extends ParamEntity {
        String code;
        String dev_name;
        String phone;
        String request_id;
        String secret;
        int uid;

        private RelieveBlackRequest() {
        }
    }

    public static Observable<LoginResultModel> verifyLogin(String openId) {
        VerifyLoginParam param = new VerifyLoginParam();
        // The openId argument is sent as the token field, together with the app's package name.
        param.token = openId;
        param.package_name = ContextUtils.getPackageName();
        // With a null callback, results are delivered only through the Observable, and map
        // extracts the parsed LoginResultModel from the handler.
        return RxHttp.requestPost(param, new ModelResponseHandler<>(LoginResultModel.class), null, (byte) 0).map(ModelResponseHandler::getModel);
    }

    /**
     * Unlike the other requests in this class, this one uses InkeURLBuilder instead of
     * InkeDefaultURLBuilder.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/shanyan_login", enabled = true, builder = InkeURLBuilder.class)
    private static class VerifyLoginParam extends ParamEntity {
        public String package_name;
        public String token;

        private VerifyLoginParam() {
        }
    }
}
