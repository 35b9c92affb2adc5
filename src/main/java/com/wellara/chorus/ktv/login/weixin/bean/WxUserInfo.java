/*
 * Holds the profile response from /sns/userinfo. WXAccount then adds the access token, refresh
 * token, expiry and openid before posting it on the EventBus.
 */
package com.wellara.chorus.ktv.login.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息
 */
public class WxUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String nickname;// 昵称
    public String headimgurl;// 头像地址
    public String openid;// 用户唯一标识id
    public String unionid;// 微信用户唯一标识id
    public ArrayList<String> privilege;
    public String country;// 用户所在国家
    public String province;// 用户所在省份
    public String city;// 用户所在城市
    public int sex;
    public String access_token;// 用户授权凭证
    public String refresh_token;// 用户刷新token
    /**
     * Copied unchanged from the token response's expires_in.
     */
    public long expires_in; // 过期时间
    public String errcode;
    public String errmsg;
}
