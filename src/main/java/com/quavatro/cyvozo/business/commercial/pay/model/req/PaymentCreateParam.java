/*
 * Request description for creating a payment on Pay_HOST. Its fields carry the charge option id,
 * channel, manner and extra data for the order.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "Pay_HOST/api/payment/create", builder = InkeDefaultURLBuilder.class)
public class PaymentCreateParam extends ParamEntity {
    public String extend_data;
    public String manner;
    public int charge_id;
    public int channel;
    public String live_id;
    public String extend_act;
    public String wx_sign;
}
