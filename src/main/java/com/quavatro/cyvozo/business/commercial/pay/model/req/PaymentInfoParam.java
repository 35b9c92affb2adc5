/*
 * Request description for payment info on Pay_HOST. Here channel is a String, unlike the int
 * channel of the other requests.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "Pay_HOST/api/payment/info", builder = InkeDefaultURLBuilder.class)
public class PaymentInfoParam extends ParamEntity {
    public String channel;
}
