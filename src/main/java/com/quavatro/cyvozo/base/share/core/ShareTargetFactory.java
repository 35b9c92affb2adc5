/*
 * Maps each ShareTarget to a new PlatformShare bound to the given activity and listener.
 * ShareController calls it once per share request and passes in its wrapped listener, so every
 * platform callback goes through that wrapper.
 */
package com.quavatro.cyvozo.base.share.core;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.platform.basic.ClipboardTextShare;
import com.quavatro.cyvozo.base.share.core.platform.basic.ClipboardUrlShare;
import com.quavatro.cyvozo.base.share.core.platform.basic.GeneratePicShare;
import com.quavatro.cyvozo.base.share.core.platform.basic.SavePicShare;
import com.quavatro.cyvozo.base.share.core.platform.basic.SystemShare;
import com.quavatro.cyvozo.base.share.core.platform.tencent.QqShare;
import com.quavatro.cyvozo.base.share.core.platform.tencent.QzoneShare;
import com.quavatro.cyvozo.base.share.core.wechat.WeixinMomentsShareHandler;
import com.quavatro.cyvozo.base.share.core.wechat.WeixinShareHandler;

class ShareTargetFactory {
    PlatformShare create(final Activity activity,
                         final ShareTarget target,
                         final ShareListener listener) {
        PlatformShare share;

        // Switching on a null target throws NullPointerException before any case is tried.
        switch (target) {
            case WEIXIN:
                share = new WeixinShareHandler(activity, listener);
                break;

            case WEIXIN_MONMENT:
                share = new WeixinMomentsShareHandler(activity, listener);
                break;

            // RECORD, INCODE and COPY all produce a ClipboardTextShare, so these targets differ
            // only in the ShareParam the caller supplies.
            case RECORD:
                share = new ClipboardTextShare(activity, listener);
                break;

            case INCODE:
                share = new ClipboardTextShare(activity, listener);
                break;

            case COPY:
                share = new ClipboardTextShare(activity, listener);
                break;

            case QQ:
                share = new QqShare(activity, listener);
                break;

            case QZONE:
                share = new QzoneShare(activity, listener);
                break;

            case SYSTEM:
                share = new SystemShare(activity, listener);
                break;

            // COPY_LINK uses ClipboardUrlShare rather than the text variant used by COPY.
            case COPY_LINK:
                share = new ClipboardUrlShare(activity, listener);
                break;

            case SAVE_PIC:
                share = new SavePicShare(activity, listener);
                break;

            case GENERATE_PIC:
                share = new GeneratePicShare(activity, listener);
                break;

            // An unlisted target throws AssertionError. That is an Error, which ShareController's
            // catch of Exception does not handle. Since every case builds a new object, the method
            // never returns null.
            default:
                throw new AssertionError("不支持的分享类型 target: " + target);
        }

        return share;
    }
}
