package com.wellara.chorus.ktv.login.weixin.request;

import com.wellara.chorus.ktv.login.weixin.bean.AccessTokenBean;

/**
 * Exchanges a WeChat authorization code for an access token (request type 0).
 */
public class WxTokenRequest extends WxJsonRequest {
    @Override
    protected int requestType() {
        return 0;
    }

    @Override
    protected Class<?> resultType() {
        return AccessTokenBean.class;
    }
}
