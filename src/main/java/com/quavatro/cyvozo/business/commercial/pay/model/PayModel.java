package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentCreateParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentInfoParam;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.pay.entity.PaymentAlipay;
import com.quavatro.cyvozo.pay.entity.PaymentWechat;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

/**
 * Requests of the old charge screens: the account, the packages of a channel and the pay order.
 * Each Observable is cold and answers on the main thread.
 */
public class PayModel {

    /** App_HOST/api/statistic/info: the balances. */
    public Observable<ModelHttpResponse<UserAccountResultModel>> loadUserAccount() {
        return BalanceManager.getInstance().buildAccountRequest();
    }

    /** Pay_HOST/api/payment/info?channel=: the packages, the default package and channel. */
    public Observable<ModelHttpResponse<PaymentInfoListModel>> loadPaymentInfo(String channel) {
        PaymentInfoParam param = new PaymentInfoParam();
        param.channel = channel;
        return RxHttp.requestWrapped(param, new ModelHttpResponse<>(PaymentInfoListModel.class), null, (byte) 0);
    }

    /** Pay_HOST/api/payment/create with manner weixin: the WeChat pay request of the order. */
    public Observable<ModelHttpResponse<PaymentWechat>> createWechatOrder(int chargeId, String extendAct, String extendData) {
        PaymentCreateParam param = createParam(chargeId, "weixin", extendAct, extendData);
        param.wx_sign = "1";
        return RxHttp.requestPost(param, new ModelHttpResponse<>(PaymentWechat.class), null, (byte) 0);
    }

    /** Pay_HOST/api/payment/create with manner alipay: the order and its encrypted order string. */
    public Observable<ModelHttpResponse<PaymentAlipay>> createAlipayOrder(int chargeId, String extendAct, String extendData) {
        PaymentCreateParam param = createParam(chargeId, "alipay", extendAct, extendData);
        return RxHttp.requestPost(param, new ModelHttpResponse<>(PaymentAlipay.class), null, (byte) 0);
    }

    private static PaymentCreateParam createParam(int chargeId, String manner, String extendAct, String extendData) {
        PaymentCreateParam param = new PaymentCreateParam();
        param.charge_id = chargeId;
        param.channel = 0;
        param.manner = manner;
        param.extend_act = extendAct == null ? "" : extendAct;
        param.extend_data = extendData == null ? "" : extendData;
        return param;
    }
}
