/*
 * Holds the request parameter type for the USER_ACCOUNT_TOKEN_V2 URL key, whose URL is built by
 * InkeDefaultURLBuilder.
 */
package com.wellara.chorus.secret;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

final class SecretNetManager {
    /**
     * The annotation binds the request to its URL key and builder; the four public fields are the
     * values the request carries.
     */
    @UrlBuilder.RequestInfo(urlKey = "USER_ACCOUNT_TOKEN_V2", builder = InkeDefaultURLBuilder.class)
    private static class ReqSecretPrarm extends ParamEntity {
        public int type;

        public long time;

        public String sec;

        public int start;
    }

}
