/*
 * The annotation ties these three integer fields to the gift_wall path under App_HOST and names
 * InkeDefaultURLBuilder as the class that builds the request URL.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/base_giftwall/gift_wall", builder = InkeDefaultURLBuilder.class)
public class ReqGiftListModelParam extends ParamEntity {

    public int bz_type;
    public int req_stat;
    public int type;
}
