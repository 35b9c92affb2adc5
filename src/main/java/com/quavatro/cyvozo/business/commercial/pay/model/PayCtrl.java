/*
 * Payment helpers: the pay area and currency come from a string resource, and submitPaymentStatus
 * reports an order's result to the server through RxHttp using the nested PaymentStatusParam
 * request.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Utils;
import com.quavatro.cyvozo.base.utils.rsa.RsaUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.security.PublicKey;

public class PayCtrl {

    public static String getPayArea() {
        return AppUtils.getString(R.string.global_pay_area);
    }

    /**
     * Maps the pay area to a currency: "cn" gives CNY, while "us" and every other value, null
     * included, give USD.
     */
    public static String getCurrencyCode() {
        String currency;
        String payArea = getPayArea();
        if ("us".equals(payArea)) {
            currency = "USD";
        } else if ("cn".equals(payArea)) {
            currency = "CNY";
        } else {
            currency = "USD";
        }
        return currency;
    }

    // 反馈支付结果
    public static rx.Observable<ModelHttpResponse<BaseModel>> submitPaymentStatus(String order, String status, String result) {
        PaymentStatusParam param = new PaymentStatusParam();
        // The order is RSA-encrypted with the public key from the asset file, then Base64-encoded.
        // getBytes uses the platform default charset.
        try {
            PublicKey rsaPublicKey = RsaUtils.loadPublicKey(AppUtils.getContext().getResources().getAssets().open("rsa_paysuc_public_key.pem"));
            order = Base64Utils.encode(RsaUtils.encrypt(order.getBytes(), rsaPublicKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.order = order;
        // The status is prefixed, so "success" is sent as "status_success".
        param.status = "status_" + status;
        param.result = result;
        return RxHttp.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * This request carries the order, the prefixed status and the result to the payment status
     * notification endpoint of Pay_HOST.
     */
    @UrlBuilder.RequestInfo(url = "Pay_HOST/api/payment/statusNotify", builder = InkeDefaultURLBuilder.class)
    private static class PaymentStatusParam extends ParamEntity {
        public String order;
        public String status;
        public String result;
    }
}
