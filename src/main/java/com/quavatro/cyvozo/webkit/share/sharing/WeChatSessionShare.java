/*
 * Shares a ShareModel through WxShareHelper after checking WeChat's status. A local image file is
 * decoded and sent as a bitmap. Otherwise a thumbnail is loaded from imageUrl and sent together
 * with the link data once loading calls back.
 */
package com.quavatro.cyvozo.webkit.share.sharing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareInfo;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeChatSessionShare {

    public void share(final Activity activity, ShareModel model, final ShareListener shareListener) {
        if (model == null) {
            return;
        }
        // Statuses -1 and 0 both show the not-installed tip and post an event whose text says
        // WeChat does not support the operation or is not installed. Any other value goes on to
        // sharing.
        int wxStatus = WxShareHelper.getWxStatus();
        switch (wxStatus) {
            case -1:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信没有安装");
                break;
            default:
                // This is the same selection the Tencent sharers use: the flag and a non-empty
                // path are both needed for the local-image branch.
                if (model.localImage && !TextUtils.isEmpty(model.imagePath)) {
                    shareLocalImage(activity, model);
                } else {
                    shareWebLink(activity, model.title, model.content, model.imageUrl, model.targetUrl);
                }
                break;
        }


    }

    private void shareWebLink(Activity activity, final String title, final String content, final String imageUrl, final
    String
            targetUrl) {

        // The WeChat share call runs inside this callback, so nothing is sent until BitmapUtils
        // reports a result; 100 and 100 are passed as the size arguments.
        BitmapUtils.loadBitmapResized(imageUrl, 100, 100, new BitmapUtils.BitmapCallback() {
            @Override
            public void onResult(Bitmap b, String path) {
                ShareInfo info = new ShareInfo();
                info.desc = content;
                info.title = title;
                info.thumbnail = b;
                info.url = path;
                info.imageUrl = targetUrl;
                // The trailing 0 here is 1 in WeChatTimelineShare. It and the matching shareBitmap
                // argument are the only differences between the two classes.
                WxShareHelper.getInstance(activity).share(activity, info, 1, 0);
            }
        });

    }

    private void shareLocalImage(Activity activity, ShareModel model) {
        // The check repeats the caller's condition so the method also holds up when called
        // directly. A failed decode shows a failure toast and sends nothing.
        if (model != null && !TextUtils.isEmpty(model.imagePath)) {
            Bitmap b = BitmapUtils.decodeFile(model.imagePath);
            if (b == null) {
                ToastUtils.show("图片获取失败！");
                return;
            }
            WxShareHelper.getInstance(activity).shareBitmap(b, 0);
        }
    }

}
