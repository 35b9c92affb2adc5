package com.quavatro.cyvozo.business.commercial.pay.entity;

/**
 * channelId uses the same numbering as PayMethodSelectView: 2 is WeChat, 1 is Alipay.
 */
public class PaymentMoreShowModel {
    //支付package
    public String package_name;

    //icon图片地址
    public String img_url;

    //网页地址
    public String web_url;

    //标题
    public String title;

    //内容
    public String content;

    //图标资源
    public int drawable_icon;

    //路由地址
    public String router_url;

    //支付渠道编号
    public int channelId;
}
