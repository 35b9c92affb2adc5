/*
 * Shares to WeChat Moments using the timeline scene and the WEIXIN_MONMENT target. An image share
 * whose image is null or of unknown kind is turned into a webpage share instead. That webpage
 * share carries the same title, content, target URL and image.
 */
package com.quavatro.cyvozo.base.share.core.wechat;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * <p/>
 * Description: 微信朋友圈分享实现
 */
public class WeixinMomentsShareHandler extends BaseWxShareHandler {

    public WeixinMomentsShareHandler(Activity activity, ShareListener listener) {
        super(activity, listener);
    }

    @Override
    protected void shareMedia(final ShareParamImage param) throws ShareException {
        // Because the fallback goes through shareWebpage, an empty target URL here fails with -235
        // instead of producing an image share.
        if (param.getImage() == null || param.getImage().isUnknown()) {
            ShareParamSimple simple = new ShareParamSimple(param.getTitle(), param.getContent(), param.getTargetUrl());
            simple.setImage(param.getImage());
            shareWebpage(simple);
        } else {
            super.shareMedia(param);
        }
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.WEIXIN_MONMENT;
    }

    @Override
    int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }

}
