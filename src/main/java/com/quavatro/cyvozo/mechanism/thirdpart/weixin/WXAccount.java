/*
 * Holds one WeChat API handle for the process and uses it to request user authorization.
 * getInstance builds the account from the application context. login registers the app id and
 * sends a SendAuth request. release detaches the API and clears the singleton, so the next
 * getInstance creates a fresh account.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin;

import android.content.Context;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.wellara.chorus.ktv.login.weixin.bean.WxUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

public class WXAccount {
    private final int stateIdle = 0;
    private final int stateLoggingIn = 1;

    public IWXAPI api;

    private WxUserInfo userInfo = null;

    private String accessToken = null;
    private String refreshToken = null;
    private long expireTime = 0;
    private String unionId = "";

    private SoftReference<Context> contextRef = null;
    private static WXAccount instance = null;

    public synchronized static WXAccount getInstance(Context context) {
        if (instance == null) {
            instance = new WXAccount(context.getApplicationContext());
        }
        return instance;
    }


    public WXAccount(Context context) {

        // If context is null the reference holds nothing, the constructor returns early and api
        // stays null.
        contextRef = new SoftReference<>(context);

        if (contextRef.get() == null) {
            return;
        }

        api = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WECHAT_APP_ID", false);
    }


    /**
     * 检测微信是否已安装
     */
    public boolean isWxInstalled() {
        if (!api.isWXAppInstalled()) {
            return false;
        } else {

            return true;
        }
    }

    public void login() {

        api.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // A false result from sendReq shows the login_goto_checkwx toast; nothing is returned to
        // the caller either way.
        if (!api.sendReq(req)) {
            ToastUtils.show(ContextUtils.getString(R.string.login_goto_checkwx));
        }
    }

    public void release() {

        if (api != null) {
            api.detach();
            api = null;
        }

        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

        // Clearing the static makes the next getInstance build a new account with a new API
        // handle.
        instance = null;

    }
}
