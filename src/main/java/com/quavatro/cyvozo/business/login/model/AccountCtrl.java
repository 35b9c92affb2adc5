/*
 * Sends two account requests, a third-party platform login and a session check, each returning an
 * Observable from RxHttp. loginWithPlatform first stores the login expiry time in preferences. It
 * then fills a private parameter object, adds an RSA secret derived from openId and expireTime
 * plus the device name, and posts it so the reply is parsed into a LoginResultModel. Each private
 * request class carries an annotation that supplies its endpoint key and URL builder. checkSession
 * sends only a session string, and its reply is parsed into a UserCheckSessionResultModel.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Utils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.nio.charset.Charset;

import rx.Observable;

public class AccountCtrl {
    public static Observable<ParsedJsonResponse<LoginResultModel>> loginWithPlatform(String platform, String openId, String accessToken, long loginExpireTime, String expireTime, HttpCallback<ParsedJsonResponse<LoginResultModel>> callback, int visitor_uid) {
        // The expiry is saved before the request is built, so it stays stored even if the request
        // later fails.
        saveLoginExpireTime(loginExpireTime);
        UserAccountSecretRequestParams param = new UserAccountSecretRequestParams();
        param.platform = platform;
        param.openid = openId;
        param.access_token = accessToken;
        param.expire_time = expireTime;
        // The secret is computed from the same openId and expireTime that are sent, so these
        // values must not change between building the secret and posting it.
        param.secret = buildSecret(openId, expireTime);
        param.dev_name = NetworkConfig.deviceName;
        param.visitor_uid = visitor_uid;
        return RxHttp.requestPost(param, new ParsedJsonResponse<>(LoginResultModel.class), callback, (byte) 0);
    }

    // RSA-encrypts "openid#expireTime#suffix" with the bundled public key; empty on failure
    public static String buildSecret(String openid, String expireTime) {
        // String.valueOf turns a null openid into the text "null" instead of throwing.
        StringBuilder source = new StringBuilder(String.valueOf(openid));
        source.append("#").append(expireTime).append("#").append(ChannelConfig.getSecretSuffix());
        String encrypt = "";
        try {
            // The public key is read from the asset rsa_public_key.pem on every call, and the
            // UTF-8 bytes of the joined text are encrypted and then Base64-encoded.
            encrypt = Base64Utils.encode(RsaUtils.encrypt(source.toString().getBytes(Charset.forName("UTF-8")), RsaUtils.loadPublicKey(ContextUtils.getAppContext().getResources().getAssets().open("rsa_public_key.pem"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    public static void saveLoginExpireTime(long loginExpireTime) {
        // Stored under login_expire_time, and PhoneLoginCtrl.phoneLogin writes the same key
        // through this method.
        PreferenceCache.getInstance().putLong("login_expire_time", loginExpireTime);
        PreferenceCache.getInstance().commitEdits();
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/logins", builder = InkeDefaultURLBuilder.class)
    private static class UserAccountSecretRequestParams extends ParamEntity {
        public String access_token;
        public String dev_name;
        public String expire_time;
        public String openid;
        public String platform;
        public String secret;
        public int visitor_uid;

        private UserAccountSecretRequestParams() {
        }
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/user/account/check_session", enabled = true, builder = InkeDefaultURLBuilder.class)
    private static class CheckSessionRequestParams extends ParamEntity {
        public String session;

        private CheckSessionRequestParams() {
        }
    }

    public static Observable<ModelHttpResponse<UserCheckSessionResultModel>> checkSession(HttpCallback<ModelHttpResponse<UserCheckSessionResultModel>> callback, String session) {
        CheckSessionRequestParams param = new CheckSessionRequestParams();
        param.session = session;
        // Unlike the login request, this goes through requestWrapped with a ModelHttpResponse
        // handler rather than requestPost with ParsedJsonResponse.
        return RxHttp.requestWrapped(param, new ModelHttpResponse(UserCheckSessionResultModel.class), callback, (byte) 0);
    }
}
