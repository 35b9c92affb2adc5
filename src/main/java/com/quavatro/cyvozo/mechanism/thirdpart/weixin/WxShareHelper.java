/*
 * Sends share content to WeChat, either as a web page message built from a ShareInfo or as a raw
 * bitmap. The IWXAPI is static and is created by the first getInstance. getWxStatus reads that
 * same field, so it reports 2 until an instance exists. share crops the thumbnail. shareToWx then
 * checks the status and builds a WXMediaMessage, and it either answers a pending WeChat request or
 * sends a new one. Failures show a toast and post an event.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxShareHelper {
    private static WxShareHelper instance;
    private static IWXAPI api;

    public int scene = 0;

    private Context context;

    /**
     * Static bundle read by buildRespTransaction; it is expected to hold WeChat's incoming request
     * before share is called with wxResp 0.
     */
    public static Bundle extras;

    private WxShareHelper(Context ctx) {

        api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        // The stored context comes from ContextUtils, not from ctx; it is used only to load the
        // fallback thumbnail.
        context = ContextUtils.getContext();
    }

    public static WxShareHelper getInstance(Context ctx) {

        if (instance == null) {

            instance = new WxShareHelper(ctx);
        }

        return instance;
    }

    public void share(Context activityContext, ShareInfo info, int wxResp, int scene) {

        this.scene = scene;

        // A cropping failure is only printed and leaves the original thumbnail in place; the
        // return value of shareToWx is ignored.
        try {
            info.thumbnail = BitmapUtils.cropToSquare(activityContext, info.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareToWx(info, wxResp, scene);
    }


    /**
     * Returns 0 for null info, for a missing WeChat and after sending; returns -1 when the API
     * level is too low and 2 when no API exists.
     */
    private int shareToWx(ShareInfo info, int wxResp, int scene) {

        if (info == null) {

            ToastUtils.show(ContextUtils.getString(R.string.share_content_empty));

            EventManager.getInstance().post(50000, 4, 0, "分享内容为空");
            return 0;
        }

        int wxMode = getWxStatus();

        if (wxMode == -1) {

            ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
            EventManager.getInstance().post(50000, 4, 0, "不支持此操作");
            return -1;
        } else if (wxMode == 0) {

            try {
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "没有安装");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return wxMode;
        } else if (wxMode == 2) {

            ToastUtils.show(ContextUtils.getString(R.string.share_wx_check_failure));

            EventManager.getInstance().post(50000, 4, 0, "检测失败");
            return wxMode;
        }


        WXWebpageObject webpage = new WXWebpageObject();
        //非微信网址，点击跳转
        webpage.webpageUrl = info.imageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // On the timeline scene the description also serves as the title; every other scene uses
        // info.title.
        msg.title = (scene == SendMessageToWX.Req.WXSceneTimeline) ? info.desc : info.title;
        msg.description = info.desc;


        // Without a thumbnail the launcher icon at 150 by 150 is used; a given thumbnail is scaled
        // to 180 by 180.
        if (info.thumbnail == null) {
            msg.setThumbImage(BitmapUtils.getResourceBitmap(context, R.drawable.ic_launcher, 150, 150));
        } else {
            msg.setThumbImage(BitmapUtils.scaleBitmap(info.thumbnail, 180, 180));
        }

        // wxResp 0 replies to a GetMessageFromWX request and 1 sends a fresh SendMessageToWX
        // request; any other value sends nothing yet still returns 0.
        switch (wxResp) {
            case 0:
                GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
                resp.transaction = buildRespTransaction();
                resp.message = msg;
                api.sendResp(resp);
                break;
            case 1:
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("duomi");
                req.message = msg;
                req.scene = scene == SendMessageToWX.Req.WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                break;
        }

        return 0;
    }

    /**
     * Sends the full bitmap as an image with a 150 by 150 JPEG thumbnail. Unlike shareToWx it does
     * not call getWxStatus, so no install check or registerApp happens here.
     */
    public void shareBitmap(Bitmap bitmap, int scene) {

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        byte[] thumbData = BitmapUtils.toJpegBytes(thumbBmp);
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = (scene == SendMessageToWX.Req.WXSceneTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享通道准备状态
     *
     * @return -1:不支持微信API，0:没有安装微信，1:可用状态， 2:未能获取微信信息
     */
    public static int getWxStatus() {

        if (api == null) {
            return 2;
        }

        if (!api.isWXAppInstalled()) {
            return 0;
        } else if (api.getWXAppSupportAPI() < 0x21020001) {
            // 微信版本过低
            return -1;
        } else {
            // Registration happens only on the available path, so shareToWx registers the app each
            // time it goes on to send.
            api.registerApp("YOUR_WECHAT_APP_ID");
            return 1;
        }
    }


    public static String buildTransaction(final String type) {
        // For example, type img at millis 12345 gives img12345, and a null type gives just 12345.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private String buildRespTransaction() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(extras);
        return req.transaction;
    }

}
