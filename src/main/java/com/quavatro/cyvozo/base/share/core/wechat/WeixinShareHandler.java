/*
 * Shares to a WeChat chat using the session scene and the WEIXIN target. All message building,
 * sending and result handling come from the base handler.
 */
package com.quavatro.cyvozo.base.share.core.wechat;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * <p/>
 * Description: 微信会话分享实现
 */
public class WeixinShareHandler extends BaseWxShareHandler {

    public WeixinShareHandler(Activity activity, ShareListener listener) {
        super(activity, listener);
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.WEIXIN;
    }

    @Override
    public void share(ShareParam param) {
        // This override only delegates, so behaviour is the same as the base share.
        super.share(param);
    }

    @Override
    int getScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

}
