/*
 * Carries the seven signed WeChat Pay parameters for one order; WechatPayHandler copies each one
 * into the PayReq field of the same name.
 */
package com.galleza.common.gmpay.wechat.pay;

import com.galleza.common.gmpay.base.PayInfo;

/**
 * Every field must be non-empty, or WechatPayHandler.pay reports failure 1001 without contacting
 * WeChat; the setters do no checking, so that is the only validation.
 */
public class WechatPayRequest implements PayInfo {
    /**
     * 请求参数：应用ID  请确保与开放平台注册应用填写的APPID保持一致
     */
    private String appId;

    /**
     * 商家向财付通申请的商家id
     */
    private String partnerId;

    /**
     * 预支付订单
     */
    private String prepayId;

    /**
     * 商家根据财付通文档填写的数据和签名
     */
    private String packageValue;

    /**
     * 随机串，防重发
     */
    private String nonceStr;

    /**
     * 时间戳，防重发
     */
    private String timeStamp;

    /**
     * 商家根据微信开放平台文档对数据做的签名
     */
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Kept as text because this value is assigned directly to the String field PayReq.timeStamp.
     */
    public String getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
