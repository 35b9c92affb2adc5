/*
 * Builds and starts shares of a live room to QQ Zone, QQ, WeChat Moments and WeChat chats. Each
 * public method composes a title and summary, choosing red-packet, game-room or normal texts. It
 * then builds a share link tagged with the sharer's uid, the channel name, a time parameter and
 * the room mode, plus a 150 by 150 scaled thumbnail of the creator's portrait. These go into a
 * ShareParamSimple that is handed to the given ShareController with the caller's listener. The two
 * WeChat methods first check WeChat's status and, when it is -1 or 0, show a toast and post an
 * event instead of sharing.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareController;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareLauncher {

    /**
     * Every public method goes through here, so the pairing of controller, target and listener
     * lives in one place.
     */
    private static void dispatchShare(Activity context, ShareTarget target, ShareParam param, ShareListener listener, ShareController controller) {
        controller.share(context, target, param, listener);
    }

    public static void shareToQZone(Activity context, LiveModel model, String shareNormalTitle, ShareListener shareCallback, ShareController shareController, boolean isManager, Object extra) {
        String title = buildShareTitle(model,shareNormalTitle,extra);
        String summary = buildShareSummary(model,shareNormalTitle,extra);
        // Parameters are appended with '&' directly onto the share address, so that address needs
        // to hold a query string already. For example, an address ending "?id=5" becomes
        // "?id=5&share_uid=<uid>&share_from=qzone&<time param>&liveRoomType=<mode>"; only the
        // share_from value differs between the four methods.
        String url = model.getShareAddrUrl() + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "qzone" + "&" +
                ShareUtils.createShareTimeParam() + "&liveRoomType=" + ClubManager.getInstance().getRoomMode();
        String img = buildShareThumbUrl(model);

        ShareParamSimple param = new ShareParamSimple(title, summary, url);
        param.setImage(new ShareImage(img));
        dispatchShare(context, ShareTarget.QZONE, param, shareCallback, shareController);
    }

    public static void shareToQQ(Activity context, LiveModel model, String shareNormalTitle, ShareListener shareCallback, ShareController shareController, boolean isManager, Object extra) {
        String title = buildShareTitle(model,shareNormalTitle,extra);
        String summary = buildShareSummary(model,shareNormalTitle,extra);

        String url = model.getShareAddrUrl() + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "qq" + "&" +
                ShareUtils.createShareTimeParam() + "&liveRoomType=" + ClubManager.getInstance().getRoomMode();
        String img = buildShareThumbUrl(model);

        ShareParamSimple param = new ShareParamSimple(title, summary, url);
        param.setImage(new ShareImage(img));
        dispatchShare(context, ShareTarget.QQ, param, shareCallback, shareController);
    }

    public static void shareToMoments(Activity context, LiveModel model, String shareNormalTitle, ShareListener shareCallback, ShareController shareController, boolean isManager, Object extra) {
        String title = buildShareTitle(model,shareNormalTitle,extra);
        String summary = buildShareSummary(model,shareNormalTitle,extra);

        String url = model.getShareAddrUrl() + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "moments" + "&"
                + ShareUtils.createShareTimeParam() + "&liveRoomType=" + ClubManager.getInstance().getRoomMode();
        // Only a status other than -1 and 0 reaches the share. In both refused cases no thumbnail
        // is built and this method never calls the listener; instead the outcome is posted as
        // event 50000 with code 4 and a text reason.
        switch (WxShareHelper.getWxStatus()) {
            case -1:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信没有安装");
                break;
            default:
                String img = buildShareThumbUrl(model);

                // moments shows the summary as the title
                ShareParamSimple param = new ShareParamSimple(summary, title, url);
                param.setImage(new ShareImage(img));
                dispatchShare(context, ShareTarget.WEIXIN_MONMENT, param, shareCallback, shareController);

                break;
        }

    }

    public static void shareToWechat(Activity context, LiveModel model, String shareNormalTitle, ShareListener shareCallback, ShareController shareController, boolean isManager, Object extra) {
        String title = buildShareTitle(model,shareNormalTitle,extra);
        String summary = buildShareSummary(model,shareNormalTitle,extra);

        String url = model.getShareAddrUrl() + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "wechat" + "&" +
                ShareUtils.createShareTimeParam() + "&liveRoomType=" + ClubManager.getInstance().getRoomMode();
        // Same status gate as shareToMoments: -1 and 0 stop before the thumbnail is built or the
        // controller is called.
        switch (WxShareHelper.getWxStatus()) {
            case -1:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ContextUtils.getString(R.string.share_not_install_tip));
                EventManager.getInstance().post(50000, 4, 0, "微信没有安装");
                break;
            default:
                String img = buildShareThumbUrl(model);

                ShareParamSimple param = new ShareParamSimple(title, summary, url);
                param.setImage(new ShareImage(img));
                dispatchShare(context, ShareTarget.WEIXIN, param, shareCallback, shareController);

                break;
        }
    }

    /**
     * Turns the creator's portrait into a scaled-image URL. A portrait not starting with "http", a
     * check that also lets "https" through, is first prefixed with the resolved image host. The
     * full path is then URL-encoded as UTF-8 into the url parameter after the fixed options. For
     * example, "a/b.jpg" becomes scale host + "w=150&h=150&m=1&t=4&cls=1&url=" + encoded(host +
     * "a/b.jpg").
     */
    private static String buildShareThumbUrl(LiveModel model) {
        String path = model.creator.portrait;

        if (!path.startsWith("http")) {
            StringBuilder sb = new StringBuilder(UrlHostResolver.instance.resolveUrl("Img2ik_HOST/"));
            sb.append(path);
            path = sb.toString();
        }
        StringBuilder sb = new StringBuilder().append(
                ImageUrlBuilder.getScaleImageHost());
        sb.append("w=").append(150).append("&h=").append(150).append("&m=1").append("&t=")
                .append(4).append("&cls=1").append("&url=");
        try {
            sb.append(URLEncoder.encode(path, "UTF-8"));
            path = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * A red-packet share is recognised by shareNormalTitle matching the red-packet source name.
     * Only a RedPacketInfo extra adds the packet name.
     */
    private static String buildShareTitle(LiveModel model, String shareNormalTitle, Object extra) {
        String title;
        // The empty check runs first, so a null shareNormalTitle is never compared; any title
        // other than the red-packet source name falls through to the room-mode texts.
        if (!TextUtils.isEmpty(shareNormalTitle)&&shareNormalTitle.equals(FromRegistry.INSTANCE.getRoomRedPacket().getSourceName())) {
            if(extra instanceof RedPacketInfo){
                RedPacketInfo redPacketInfo = (RedPacketInfo) extra;
                // Example: show_id 123 with packetName "X" gives a title naming room 123 and
                // packet X; without a RedPacketInfo extra the packet name is left out.
                title = "k遇房间" + model.show_id+"发了一个"+redPacketInfo.packetName+"的超级红包，火速围观！";
            }else{

                title = "k遇房间" + model.show_id+"发了一个超级红包，火速围观！";
            }
        }else{
            // Room mode 1 selects the game-room string resource; every other mode uses the normal
            // one, and both are formatted with show_id.
            if(ClubManager.getInstance().getRoomMode() == 1){
                //如果是游戏房间
                title = ContextUtils.format(R.string.share_game_title,model.show_id);
            }else{
                title = ContextUtils.format(R.string.share_title,model.show_id);
            }
        }

        return title;
    }

    /**
     * Mirrors buildShareTitle's branch test, so title and summary always come from the same case.
     * The red-packet summary names packetSender rather than packetName, and the resource strings
     * here take no arguments.
     */
    private static String buildShareSummary( LiveModel model,String shareNormalTitle, Object extra) {
        String summary;
        if(!TextUtils.isEmpty(shareNormalTitle)&&shareNormalTitle.equals(FromRegistry.INSTANCE.getRoomRedPacket().getSourceName())){
            if(extra instanceof RedPacketInfo){
                RedPacketInfo redPacketInfo = (RedPacketInfo) extra;
                summary = "来k遇，一起瓜分"+redPacketInfo.packetSender+"的红包";
            }else{

                summary = "来k遇，一起瓜分红包";
            }
        }else{
            if(ClubManager.getInstance().getRoomMode() == 1){
                //如果是游戏房间
                summary = ContextUtils.getString(R.string.share_game_summary);
            }else{
                summary = ContextUtils.getString(R.string.share_summary);
            }
        }

        return summary;
    }
}
