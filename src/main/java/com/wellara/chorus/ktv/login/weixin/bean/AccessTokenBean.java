/*
 * Holds the token response read by WXAccount, which treats a non-empty errcode as failed
 * authorization.
 */
package com.wellara.chorus.ktv.login.weixin.bean;

import java.io.Serializable;

/**
 * 用户授权凭证
 */
public class AccessTokenBean implements Serializable {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String errcode;
    public String errmsg;
}
