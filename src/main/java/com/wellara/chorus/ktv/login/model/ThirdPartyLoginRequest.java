/*
 * Holds the platform name, the authorization code and the secret of a third-party sign-in. The
 * RequestInfo annotation names the URL key and the builder class that turns that key into an
 * address.
 */
package com.wellara.chorus.ktv.login.model;

import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.wellara.chorus.http.InkeDefaultURLBuilder;

/**
 * Signing in with the authorization code a third-party platform (WeChat) gave.
 */
@UrlBuilder.RequestInfo(urlKey = "MF_USER_ACCOUNT_THIRD_LOGIN", builder = InkeDefaultURLBuilder.class)
public class ThirdPartyLoginRequest extends ParamEntity {
    public String platform;
    public String code;
    public String secret;

    public ThirdPartyLoginRequest(String platform, String code, String secret) {
        this.platform = platform;
        this.code = code;
        this.secret = secret;
    }
}
