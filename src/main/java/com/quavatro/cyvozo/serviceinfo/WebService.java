/*
 * Declares two request parameter types for InkeDefaultURLBuilder: one bound to the
 * LIVE_SERVICEINFO path, one with no path set, each carrying one md5 field.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 网络参数
 */
class WebService {


    /**
     * 请求 静态包配置请求参数
     */
    @UrlBuilder.RequestInfo(path = "LIVE_SERVICEINFO", builder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoParam extends ParamEntity {
        /**
         * Starts as an empty string, so requests send an empty md5 unless the caller assigns one.
         */
        public String md5 = "";
    }


    /**
     * 请求 备用包静态的配置请求参数
     */
    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoFromBkParam extends ParamEntity {
        public String md5 = "";
    }

}
