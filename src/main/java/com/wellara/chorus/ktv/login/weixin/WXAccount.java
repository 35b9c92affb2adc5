/*
 * Runs the two-step WeChat sign-in exchange through one process-wide instance. A WxJsonRequest
 * delivers the access-token response to onDataReceived as type 0. If that response has no error
 * code, the method starts a second request for the user profile, with this object as its listener.
 * The profile comes back as type 1, is filled in with the saved tokens and openId, and is posted
 * on the default EventBus. A failure in either request reaches onError, which shows a toast for
 * that step.
 */
package com.wellara.chorus.ktv.login.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.login.weixin.callback.WxLoginCallback;
import com.wellara.chorus.ktv.login.weixin.request.WxJsonRequest;
import com.wellara.chorus.ktv.login.weixin.bean.AccessTokenBean;
import com.wellara.chorus.ktv.login.weixin.bean.WxUserInfo;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.utils.DeviceUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * 微信登录实现
 */
public class WXAccount implements WxLoginCallback {

    private static WXAccount instance;
    private final int STATE_INIT = 0x00;
    private final int STATE_READY = 0x01;
    /**
     * 用户信息
     */
    private WxUserInfo userInfo = null;
    /**
     * 微信API
     */
    public IWXAPI wxApi;
    /**
     * 微信 上下文
     */
    private SoftReference<Context> contextRef;
    // 用户token
    private String accessToken = null;
    // 用户刷新token
    private String refreshToken = null;
    // 过期时间
    private long expiresIn = 0L;
    // 微信用户openId
    private String openId = "";

    public WXAccount(Context context) {
        // A null context makes the reference empty, so the constructor returns early and wxApi
        // stays null.
        contextRef = new SoftReference<>(context);
        if (contextRef.get() == null) {
            return;
        }
        wxApi = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WX_APP_ID", false);
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The application context is
     * stored rather than the caller's, and later calls ignore their context argument.
     */
    public static synchronized WXAccount getInstance(Context context) {
        if (WXAccount.instance == null) {
            WXAccount.instance = new WXAccount(context.getApplicationContext());
        }
        return WXAccount.instance;
    }

    // requestType 0: access token response, 1: user info response
    @Override
    public final void onDataReceived(Object object, int requestType) {
        switch (requestType) {
            case 0:
                AccessTokenBean info = (AccessTokenBean) object;
                // These saved fields are what case 1 later copies into the profile.
                this.openId = info.openid;
                this.accessToken = info.access_token;
                this.refreshToken = info.refresh_token;
                this.expiresIn = info.expires_in;

                // A non-empty errcode counts as failed authorization: a toast is shown and no
                // profile request is made.
                if (!TextUtils.isEmpty(info.errcode)) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_wxauth_failure));
                    return;
                }

                String url = "https://api.weixin.qq.com" + "/sns/userinfo?access_token=" + info.access_token
                        + "&openid=" + info.openid;
                WxJsonRequest userInfoRequest = new WxJsonRequest();
                userInfoRequest.setOnRequestJsonListener(this);
                // When DeviceUtils.supportsExecutor is true, the request runs on RxExecutors.Io;
                // otherwise the plain execute(url) call is used.
                boolean isSystemCore =
                        DeviceUtils.supportsExecutor;

                if (isSystemCore) {
                    userInfoRequest.executeOnExecutor(RxExecutors.Io, url);
                } else {
                    userInfoRequest.execute(url);
                }

                break;
            case 1:
                // Tokens, expiry and openId from case 0 are copied in, so subscribers receive one
                // object holding both the profile and the credentials.
                userInfo = (WxUserInfo) object;
                userInfo.access_token = accessToken;
                userInfo.expires_in = expiresIn;
                userInfo.refresh_token = refreshToken;
                userInfo.access_token = accessToken;
                userInfo.openid = openId;
                EventBus.getDefault().post(userInfo);

                break;
        }

    }

    @Override
    public final void onError(int requestType) {
        // Any requestType other than 0 or 1 is ignored without feedback.
        switch (requestType) {
            case 0:
                ToastUtils.show(
                                ResourceUtils.getString(R.string.login_request_wx_accesstoken_failure));

                break;
            case 1:
                ToastUtils.show(
                                ResourceUtils.getString(R.string.login_request_wx_unionid_failure));

                break;
        }

    }
}
