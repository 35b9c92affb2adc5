/*
 * Builds the login request for a third-party platform. loginWithPlatform fills the request entity,
 * whose annotation resolves the URL key MF_USER_ACCOUNT_SECRET through InkeDefaultURLBuilder, and
 * adds the secret made by buildSecret. It then passes the entity to ApiRequest and returns an
 * Observable of the wrapped LoginResultModel. buildSecret joins its inputs with the server time,
 * encrypts the text with the RSA public key stored in assets, and returns it Base64-encoded.
 */
package com.wellara.chorus.ktv.login.http;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.wellara.chorus.ktv.login.model.ResultWrapper;
import com.wellara.chorus.login.LoginResultModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.nio.charset.Charset;
import java.security.PublicKey;

import rx.Observable;

/**
 * 登录账号相关接口
 */
public final class AccountCtrl {

    @UrlBuilder.RequestInfo(urlKey = "MF_USER_ACCOUNT_SECRET", builder = InkeDefaultURLBuilder.class)
    private static class UserAccountSecretRequestParams extends ParamEntity {
        public String platform;
        public String openid;
        public String access_token;
        public String expire_time;
        public String secret;
        public String dev_name;
        public int visitor_uid;
    }

    public  static Observable<ResultWrapper<LoginResultModel>> loginWithPlatform(String platform, String openid, String access_token, String
            expire_time) {
        UserAccountSecretRequestParams params = new UserAccountSecretRequestParams();
        params.platform = platform;
        params.openid = openid;
        params.access_token = access_token;
        params.expire_time = expire_time;
        // buildSecret receives openid in its access_token parameter, so the encrypted text begins
        // with the openid, not the access token.
        params.secret = buildSecret(openid, expire_time);
        params.dev_name = com.wellara.chorus.config.DeviceConfig.deviceName;
        params.visitor_uid = 2000000038;
        return ApiRequest.request(params, new ResultWrapper<>(LoginResultModel
                .class), null);
    }

    private static long lastRequestTime = -1;

    /**
     * 将 access_token#expires_time#{@link com.wellara.chorus.config.ServerTime#current()} 用RSA公钥加密并以BASE64编码,
     * 失败时返回空串
     */
    public static String buildSecret(String access_token, String expires_time) {
        // For example, "abc" and "3600" become "abc#3600#" followed by ServerTime.current(), so
        // the result changes whenever that time changes.
        String unencrypted = access_token + "#" + expires_time + "#"
                             + com.wellara.chorus.config.ServerTime
                                     .current();
        String content;
        try {
            // The key is reloaded from the rsa_public_key.pem asset on every call. Any failure
            // while loading, encrypting or encoding lands in the catch and returns "".
            PublicKey pubKey = RsaUtils.loadPublicKey(ResourceUtils
                                                  .getContext().getResources().getAssets()
                                                  .open("rsa_public_key.pem"));
            byte[] secret = RsaUtils.encrypt(unencrypted.getBytes(Charset.forName
                                                                    ("UTF-8")), pubKey);
            // NO_WRAP keeps the Base64 text on a single line with no line breaks.
            content = android.util.Base64.encodeToString(secret, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            content = "";
        }

        return content;
    }

}
