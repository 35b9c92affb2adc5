package com.wellara.chorus.ktv.login.weixin.callback;

/**
 * Answers of the WeChat web requests: requestType 0 the access token, 1 the user info.
 */
public interface WxLoginCallback {
    void onDataReceived(Object data, int requestType);

    void onError(int requestType);
}
