/*
 * Request parameter holder for the gift user_statistic call, with the outer class serving only as
 * its namespace.
 */
package com.quavatro.cyvozo.user.gift.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class UserGiftManager {

    /**
     * The endpoint and URL builder class are fixed here by annotation, not in code.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/gift/user_statistic", builder = InkeDefaultURLBuilder.class)
    public static class UserGiftInfosParam extends ParamEntity {
        public int other_uid;
    }


}
