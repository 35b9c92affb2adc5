/*
 * Declares request entities for phone login: one for the MF_USER_ACCOUNT_PHONELOGIN call and one
 * for the MF_USER_ACCOUNT_PHONECODE call. Both build their URLs through InkeDefaultURLBuilder, and
 * their public fields carry the request parameters.
 */
package com.wellara.chorus.ktv.login.http;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public final class PhoneLoginCtrl {

    @UrlBuilder.RequestInfo(urlKey = "MF_USER_ACCOUNT_PHONELOGIN", builder = InkeDefaultURLBuilder.class)
    public static class UserPhoneLoginRequest extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
        public String secret;
        public String dev_name;
        public int visitor_uid;
    }


    @UrlBuilder.RequestInfo(urlKey = "MF_USER_ACCOUNT_PHONECODE", builder = InkeDefaultURLBuilder.class)
    public static class UserPhoneCodeRequest extends ParamEntity {
        public String phone;
        public String region;
        public String source;
        public String secret;
    }
}
