/*
 * Declares the two request parameter types for fetching service info, each sending an md5 field
 * that starts as an empty string.
 */
package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

final class WebService {
    /**
     * Differs from ReqServiceInfoParam below only by having no urlKey; both use
     * InkeDefaultURLBuilder and carry the same md5 field.
     */
    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoFromBkParam extends ParamEntity {
        public String md5 = "";
    }

    @UrlBuilder.RequestInfo(urlKey = "LIVE_SERVICEINFO", builder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoParam extends ParamEntity {
        public String md5 = "";
    }

}
