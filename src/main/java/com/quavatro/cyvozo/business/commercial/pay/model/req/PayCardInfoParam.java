/*
 * Request description for the gift wall charge page on App_HOST, carrying an int channel.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/charge_support/gift_wall_charge_page/show", builder = InkeDefaultURLBuilder.class)
public class PayCardInfoParam extends ParamEntity {
    public int channel;
}
