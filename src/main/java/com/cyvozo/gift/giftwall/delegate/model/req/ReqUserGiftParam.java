/*
 * Query parameters for the user gifts endpoint; the annotation supplies the path and URL builder.
 * UserGiftRequest sets type, bz_type, live_uid and live_id, and req_stat stays 0.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 获取用户的礼物资源
 */
@UrlBuilder.RequestInfo(path = "App_HOST/api/resource/user_gifts", builder = InkeDefaultURLBuilder.class)
public class ReqUserGiftParam extends ParamEntity {

    public int req_stat;

    public int type;

    /**
     * 直播id
     */
    public String live_id;

    /**
     * 直播用户id
     */
    public int live_uid;

    /**
     * 类型
     */
    public int bz_type;
}
