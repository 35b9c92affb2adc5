package com.quavatro.cyvozo.business.login.model;

/**
 * What a third-party sign-in (WeChat / QQ code login) sends to api/user/account/code_login:
 * the platform, the code the platform returned, the secret (AccountCtrl.buildSecret) and the
 * visitor id of this device.
 */
public class LoginParams {
    private final String platform;
    private final String code;
    private final String secret;
    private final int visitorId;

    public LoginParams(String platform, String code, String secret, int visitorId) {
        this.platform = platform;
        this.code = code;
        this.secret = secret;
        this.visitorId = visitorId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCode() {
        return code;
    }

    public String getSecret() {
        return secret;
    }

    public int getVisitorId() {
        return visitorId;
    }
}
