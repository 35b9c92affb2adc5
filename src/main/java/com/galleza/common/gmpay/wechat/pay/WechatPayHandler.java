/*
 * Launches WeChat Pay through the open SDK and relays the result to a PayCallback. A lazily
 * created singleton holds the IWXAPI. pay validates the request, registers the app once, checks
 * that WeChat can pay, then sends a PayReq. The outcome arrives later through onResponse, which
 * reads the callback that pay stored in a static field and then clears it, so pay must run before
 * onResponse for a result to be reported.
 */
package com.galleza.common.gmpay.wechat.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galleza.common.gmpay.callback.PayCallback;
import com.galleza.common.gmpay.base.PaymentHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayHandler implements PaymentHandler<WechatPayRequest> {
    private IWXAPI api;

    private WechatPayRequest request;

    private static WechatPayHandler instance;
    private static PayCallback callback;
    private boolean registered;

    private WechatPayHandler() {

    }

    public static WechatPayHandler getInstance() {
        if (instance == null) {
            synchronized (WechatPayHandler.class) {
                if (instance == null) {
                    instance = new WechatPayHandler();
                }
            }
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    private void registerApp2(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        api.registerApp(appId);
        // Set only once, so later pay calls reuse the api created with the first valid request's
        // appId.
        registered = true;
    }

    @Override
    public void pay(Activity activity, WechatPayRequest payRequest, PayCallback callback) {
        this.request = payRequest;
        WechatPayHandler.callback = callback;

        // Any null or empty field fails fast with code 1001 before the SDK is touched; payRequest
        // is tested first because request was just set to the same object and the getters would
        // otherwise run on null.
        if (payRequest == null ||
                TextUtils.isEmpty(request.getAppId()) || TextUtils.isEmpty(request.getPartnerId()) ||
                TextUtils.isEmpty(request.getPrepayId()) || TextUtils.isEmpty(request.getPackageValue()) ||
                TextUtils.isEmpty(request.getNonceStr()) || TextUtils.isEmpty(request.getTimeStamp()) ||
                TextUtils.isEmpty(request.getSign())) {
            if (callback != null) {
                callback.onFailure(1001, WxErrorMessages.getErrorMessage(1001));
            }
            return;
        }

        if (registered == false) {
            registerApp2(activity.getApplicationContext(), request.getAppId());
        }

        // Checked after registration because isWxAvailable queries api, which stays null until
        // registerApp2 runs.
        if (!isWxAvailable()) {
            if (callback != null) {
                callback.onFailure(1000, WxErrorMessages.getErrorMessage(1000));
            }
            return;
        }

        PayReq req = new PayReq();
        req.appId = request.getAppId();
        req.partnerId = request.getPartnerId();
        req.prepayId = request.getPrepayId();
        req.packageValue = request.getPackageValue();
        req.nonceStr = request.getNonceStr();
        req.timeStamp = request.getTimeStamp();
        req.sign = request.getSign();
        api.sendReq(req);
    }

    /**
     * Maps an SDK result code: ERR_OK goes to onSuccess and ERR_USER_CANCEL to onCancel, while
     * every other code, ERR_COMM included, goes to onFailure with the given code and message; when
     * no callback is stored, the result is dropped.
     */
    public void onResponse(int errorCode, String message) {
        if (callback == null) {
            return;
        }

        if (errorCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (errorCode == BaseResp.ErrCode.ERR_COMM) {
            callback.onFailure(errorCode, message);
        } else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFailure(errorCode, message);
        }

        callback = null;
    }

    // 微信已安装且版本支持支付
    private boolean isWxAvailable() {
        // Requires WeChat to be installed and its supported API level to be at least the given
        // constant; a false result makes pay report failure code 1000.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }
}
