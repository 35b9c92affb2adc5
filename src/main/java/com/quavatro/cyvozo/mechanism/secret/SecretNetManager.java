/*
 * Declares the parameters of a token request under App_HOST; the RequestInfo annotation gives the
 * endpoint path and has InkeDefaultURLBuilder build the URL.
 */
package com.quavatro.cyvozo.mechanism.secret;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

class SecretNetManager {

    @UrlBuilder.RequestInfo(url = "App_HOST/user/account/token_v2", builder = InkeDefaultURLBuilder.class)
    private static class ReqSecretPrarm extends ParamEntity {

        public int type;
        public int start;
        public String sec;
        public long time;

    }
}
