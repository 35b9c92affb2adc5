package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 礼物标签
 */
@UrlBuilder.RequestInfo(path = "App_HOST/api/resource/gift_icon", builder = InkeDefaultURLBuilder.class)
public class ReqGiftLabelResourceParam extends ParamEntity {
    /**
     * 版本号
     */
    public String version;
}
