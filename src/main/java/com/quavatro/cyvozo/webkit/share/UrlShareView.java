/*
 * A share panel for web pages that shows a grid of share channels and runs the chosen channel's
 * share. setShareItem stores a ShareModel, builds the channel options from its picUrls names,
 * fills the grid adapter and starts the entry animation. Once that animation starts,
 * ShowAnimationListener reveals the grid and staggers the items in. A tapped option notifies
 * ShareDialogListener.onShareClicked, records shareType, dispatches to a WeChat, QQ or clipboard
 * share and reports the event. hideWithAnimation staggers the items out, then slides the container
 * out, and HideAnimationListener reports onHideFinished. shareData, shareType and closeListener
 * are shared by all of these steps, and setShareItem needs the grid and adapter that initViews
 * creates.
 */
package com.quavatro.cyvozo.webkit.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.share.ShareOption;
import com.quavatro.cyvozo.business.room.ui.adapter.ShareItemAdapter;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;
import com.quavatro.cyvozo.mechanism.log.ShareTrackLog;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveCodeShareClick;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.webkit.share.sharing.QZoneShare;
import com.quavatro.cyvozo.webkit.share.sharing.QqShare;
import com.quavatro.cyvozo.webkit.share.sharing.ShareListener;
import com.quavatro.cyvozo.webkit.share.sharing.ShareModel;
import com.quavatro.cyvozo.webkit.share.sharing.WeChatSessionShare;
import com.quavatro.cyvozo.webkit.share.sharing.WeChatTimelineShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * @Description:
 * <p/>
 * H5网页分享控件
 */
public class UrlShareView extends CustomBaseViewRelative implements View.OnClickListener, AnimationListener {
    private GridView gridView;

    private ShareDialogListener closeListener;
    private ShareItemAdapter adapter;

    private ArrayList<ShareOption> shareItems;
    /**
     * The model last passed to setShareItem. The options read it when they run, not when they are
     * built, so a later setShareItem changes what the existing options share.
     */
    private ShareModel shareData;
    /**
     * The constructor's context, kept so the share calls can cast it to CyvoZoBaseActivity.
     */
    private Context context;

    private TextView subtitleView;

    /**
     * Stays at -1 until an option runs. Each option sets it before sharing, so it names the last
     * tapped channel even when that share returns early on missing fields.
     */
    private int shareType = -1;


    public UrlShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UrlShareView(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.share_grid_view);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        // The view must be created with an Activity context. The share calls also cast the context
        // to CyvoZoBaseActivity.
        adapter = new ShareItemAdapter((Activity) getContext());
        gridView.setAdapter(adapter);
    }

    /**
     * @return 分享到的类型：
     * -1：未分享，
     * 1：QQ，
     * 2：QQ空间，
     * 3：微信,
     * 4: 朋友圈
     * 6: 复制链接
     */
    public int getShareType() {
        return shareType;
    }

    /**
     * Needs initViews to have run, because it uses gridView, subtitleView and adapter. A null
     * model is stored and then returns before any view is touched.
     */
    public void setShareItem(ShareModel shareModel) {
        shareData = shareModel;
        if (shareData == null) {
            return;
        }
        // When picUrls is an empty, non-null list, buildShareItems fills that same list with the
        // four default names, so the check below sees four entries. Either way, default channels
        // end up with 4 columns.
        this.shareItems = buildShareItems(shareModel.picUrls);
        if (CollectionUtils.isEmpty(shareModel.picUrls)) {
            gridView.setNumColumns(4);
        } else {
            // Columns follow the number of built channel items, capped at 4. Two items give 2
            // columns and five give 4. Names that match no channel, and repeats, do not count.
            int count = shareItems.size();
            if (count < 5) {
                gridView.setNumColumns(count);
            } else {
                gridView.setNumColumns(4);
            }

        }

        // The subtitle is only changed when shareType text is present. Otherwise its visibility is
        // left as the layout sets it.
        if (!TextUtils.isEmpty(shareModel.shareType)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(shareModel.shareType);
        }

        this.adapter.setItems(shareItems);
        adapter.notifyDataSetChanged();

        // setFillBefore applies the animation's start transform before it runs. This keeps the
        // panel from showing in place for a frame. The listener's onAnimationStart then reveals
        // the grid and staggers the items.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(new ShowAnimationListener());
        animation.setFillBefore(true);
        startAnimation(animation);
    }

    /**
     * Items enter in grid order at 10 + 50·k ms, so the third child starts at 110 ms. Only the
     * children the grid currently holds are animated.
     */
    private void showItemsAnimation() {
        if (gridView == null) {
            return;
        }
        long offset = 10L;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            animation.setStartOffset(offset);
            gridView.getChildAt(i).startAnimation(animation);
            offset += 50L;
        }
    }

    private void hideItemsAnimation() {
        if (gridView == null) {
            return;
        }
        long offset = 10L;
        // Children leave in reverse order at 10 + 50·k ms. With four items, child 3 starts at 10
        // ms and child 0 at 160 ms.
        // The container exit is scheduled once, before the children are animated. It starts 250
        // ms later, however many children there are, even none. Its HideAnimationListener hides
        // the grid and reports onHideFinished.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                // An Animation keeps a single listener, so the HideAnimationListener set two lines
                // below is the one that runs.
                exitAnimation.setAnimationListener(new ShowAnimationListener());
                // Fill-after keeps the panel at its end position once the exit finishes, instead
                // of snapping back.
                exitAnimation.setFillAfter(true);
                exitAnimation.setAnimationListener(new HideAnimationListener());
                startAnimation(exitAnimation);
            }
        }, 250L);
        for (int i = gridView.getChildCount() - 1; i >= 0; i--) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
            // The container exit is already posted at this point, so it still runs if the loop
            // stops here.
            if (animation == null)
                return;
            animation.setStartOffset(offset);
            // Each item keeps its exit position so it doesn't reappear before the container
            // finishes leaving.
            animation.setFillAfter(true);
            gridView.getChildAt(i).startAnimation(animation);
            offset += 50L;
        }
    }

    public void setOnDialogCloseListener(ShareDialogListener pTopAusLayoutHotListener) {
        this.closeListener = pTopAusLayoutHotListener;
    }

    /**
     * Public way to dismiss the panel. The listener learns the panel is gone through
     * onHideFinished, not from this call returning.
     */
    public void hideWithAnimation() {
        hideItemsAnimation();
    }

    /**
     * 构造分享菜单
     *
     * @param picUrls 要显示的分享渠道，为空时使用默认渠道
     * @return 分享菜单项
     */
    private ArrayList<ShareOption> buildShareItems(ArrayList<String> picUrls) {
        ArrayList<ShareOption> shareItems = new ArrayList<ShareOption>();
        if (CollectionUtils.isEmpty(picUrls)) {
            if (picUrls == null) {
                // The default list is local here, so a null picUrls on the model stays null.
                picUrls = new ArrayList<>();
            }
            picUrls.add("wechat");
            picUrls.add("moments");
            picUrls.add("qzone");
            picUrls.add("qq");
        }
        if (picUrls.contains("wechat")) {
            shareItems.add(new ShareOption("微信", R.drawable.share_wechat_selector) {
                @Override
                public void execute() {
                    if (closeListener != null) {
                        closeListener.onShareClicked();
                    }
                    shareType = 3;
                    // 微信
                    BridgeModel.ShareInfo shareInfo = findShareInfo(BridgeModel.ShareInfo.TYPE_WECHAT);
                    shareToWechat(shareInfo);
                    // The reported URL is the WeChat entry's own url when it has one, and
                    // shareData.targetUrl otherwise. It is reported even if shareToWechat returned
                    // early.
                    reportShareEvent("weixin", (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) ? shareInfo.url : shareData.targetUrl);

                    // The click is tracked only when the model's picUrl equals the server value of
                    // the "share" registry entry.
                    if (shareData != null && FromRegistry.INSTANCE.getByKey("share").getServer().equals(shareData.picUrl)) {
                        trackShareClick("weixin");
                    }
                }
            });
        }
        if (picUrls.contains("moments")) {
            shareItems.add(new ShareOption("朋友圈", R.drawable.share_wechat_quan_selector) {
                @Override
                public void execute() {
                    if (closeListener != null) {
                        closeListener.onShareClicked();
                    }
                    shareType = 4;
                    // 微信朋友圈
                    BridgeModel.ShareInfo shareInfo = findShareInfo(BridgeModel.ShareInfo.TYPE_MOMENTS);
                    shareToMoments(shareInfo);
                    // Same URL choice as the WeChat option, using the moments entry.
                    reportShareEvent("weixin_zone", (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) ? shareInfo.url : shareData.targetUrl);
                    if (shareData != null && FromRegistry.INSTANCE.getByKey("share").getServer().equals(shareData.picUrl)) {
                        trackShareClick("weixin_zone");
                    }
                }
            });
        }
        if (picUrls.contains("qzone")) {
            shareItems.add(new ShareOption("QQ空间", R.drawable.share_qq_zone_selector) {
                @Override
                public void execute() {
                    if (closeListener != null) {
                        closeListener.onShareClicked();
                    }
                    shareType = 2;
                    // QQ空间
                    shareToQzone();
                    // QQ Zone has no per-channel entry, so the model's own targetUrl is reported.
                    reportShareEvent("qq_zone", shareData.targetUrl);

                    if (shareData != null && FromRegistry.INSTANCE.getByKey("share").getServer().equals(shareData.picUrl)) {
                        trackShareClick("qq_zone");
                    }
                }
            });
        }
        if (picUrls.contains("qq")) {
            shareItems.add(new ShareOption("QQ", R.drawable.share_qq_selector) {
                @Override
                public void execute() {
                    if (closeListener != null) {
                        closeListener.onShareClicked();
                    }
                    shareType = 1;
                    // QQ好友
                    shareToQq();
                    reportShareEvent("qq", shareData.targetUrl);
                    if (shareData != null && FromRegistry.INSTANCE.getByKey("share").getServer().equals(shareData.picUrl)) {
                        trackShareClick("qq");
                    }
                }
            });
        }
        if (picUrls.contains("url")) {
            shareItems.add(new ShareOption("复制链接", R.drawable.ic_copy) {
                @Override
                public void execute() {
                    // A fast second tap returns before the listener is notified or shareType
                    // changes.
                    if (ClickUtils.isFastDoubleClick(UrlShareView.this)) {
                        return;
                    }
                    if (closeListener != null) {
                        closeListener.onShareClicked();
                    }
                    shareType = 6;
                    ClipboardManager clipboard = (ClipboardManager)
                            getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The failure toast shows when there is no model, the targetUrl is empty, or
                    // no clipboard service is returned.
                    if (shareData != null && !StringUtils.isEmpty(shareData.targetUrl) && clipboard != null) {
                        ClipData clipData = ClipData.newPlainText("text", shareData.targetUrl);
                        clipboard.setPrimaryClip(clipData);
                        ToastUtils.show(ContextUtils.getString(R.string.share_copy_link_success));
                    } else {
                        ToastUtils.show(ContextUtils.getString(R.string.share_copy_link_fail));
                    }
                }
            });
        }
        return shareItems;
    }

    /**
     * Needs a title, a targetUrl, and either an imageUrl or a local imagePath. If any is missing
     * it returns without sharing or logging a result. The caller's click report is still sent.
     */
    public void shareToQzone() {
        String title = shareData.title;
        String imageUrl = shareData.imageUrl;
        String targetUrl = shareData.targetUrl;
        String imagePath = shareData.imagePath;
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imagePath)) || TextUtils.isEmpty(targetUrl)) {
            return;
        }
        // Result codes go to logShareEvent: "0" with a blank message on completion, and "-1" with
        // "status_" plus the code on error. Example: code 5 logs "status_5". Cancel logs "-1" with
        // the cancel string.
        new QZoneShare().share((CyvoZoBaseActivity) context, shareData, new ShareListener() {
            @Override
            public void onComplete(Object object) {
                logShareEvent(shareData.targetUrl, "qq_zone", "0", " ");
            }

            @Override
            public void onError(int code) {
                logShareEvent(shareData.targetUrl, "qq_zone", "-1", "status_" + code);
            }

            @Override
            public void onCancel() {
                logShareEvent(shareData.targetUrl, "qq_zone", "-1", ContextUtils.getString(R.string.share_cancel));
            }
        });
    }

    /**
     * Same rules and result logging as shareToQzone, under the "qq" channel.
     */
    public void shareToQq() {
        String title = shareData.title;
        String imageUrl = shareData.imageUrl;
        String targetUrl = shareData.targetUrl;
        String imagePath = shareData.imagePath;
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imagePath)) || TextUtils.isEmpty(targetUrl)) {
            return;
        }
        new QqShare().share((CyvoZoBaseActivity) context, shareData, new ShareListener() {
            @Override
            public void onComplete(Object object) {
                logShareEvent(shareData.targetUrl, "qq", "0", " ");
            }

            @Override
            public void onError(int code) {
                logShareEvent(shareData.targetUrl, "qq", "-1", "status_" + code);
            }

            @Override
            public void onCancel() {
                logShareEvent(shareData.targetUrl, "qq", "-1", ContextUtils.getString(R.string.share_cancel));
            }
        });
    }

    /**
     * A local-image model is passed through whole. Otherwise the fields are merged with the
     * moments entry by buildShareData. This path needs a title, imageUrl and targetUrl, and an
     * imagePath alone is not enough. No result is logged here because the empty listener is used.
     */
    public void shareToMoments(BridgeModel.ShareInfo shareInfo) {
        if (shareData != null && shareData.localImage) {
            new WeChatTimelineShare().share((CyvoZoBaseActivity) context, shareData, ShareListener.EMPTY_LISTENER);
        } else {
            // This local deliberately hides the field, so the checks below test the merged values.
            ShareModel shareData = buildShareData(shareInfo);
            if (TextUtils.isEmpty(shareData.title)
                    || TextUtils.isEmpty(shareData.imageUrl)
                    || TextUtils.isEmpty(shareData.targetUrl)) {
                return;
            }
            // A fresh model is built from the merged fields, so the field's extra data, such as
            // shareItems and picUrl, is not sent.
            ShareModel share = new ShareModel(shareData.title, shareData.imageUrl, "", shareData.targetUrl, shareData.content);
            new WeChatTimelineShare().share((CyvoZoBaseActivity) context, share, ShareListener.EMPTY_LISTENER);
        }
    }

    /**
     * Same flow as shareToMoments, sent to a WeChat chat instead of the timeline.
     */
    public void shareToWechat(BridgeModel.ShareInfo shareInfo) {
        if (shareData != null && shareData.localImage) {
            new WeChatSessionShare().share((CyvoZoBaseActivity) context, shareData, ShareListener.EMPTY_LISTENER);
        } else {
            ShareModel shareData = buildShareData(shareInfo);
            if (TextUtils.isEmpty(shareData.title)
                    || TextUtils.isEmpty(shareData.imageUrl)
                    || TextUtils.isEmpty(shareData.targetUrl)) {
                return;
            }
            ShareModel share = new ShareModel(shareData.title, shareData.imageUrl, "", shareData.targetUrl, shareData.content);
            new WeChatSessionShare().share((CyvoZoBaseActivity) context, share, ShareListener.EMPTY_LISTENER);
        }
    }

    /**
     * Each field comes from shareInfo when it is non-empty, and from the stored model otherwise.
     * Example: shareInfo title "A" with an empty url gives title "A" and the model's targetUrl.
     * Content falls back to the title when both sources are empty. Requires the stored model to be
     * non-null.
     */
    public ShareModel buildShareData(BridgeModel.ShareInfo shareInfo) {
        ShareModel shareData = new ShareModel();
        shareData.title = shareInfo == null || TextUtils.isEmpty(shareInfo.title) ? this.shareData.title : shareInfo.title;
        shareData.imageUrl = shareInfo == null || TextUtils.isEmpty(shareInfo.imageUrl) ? this.shareData.imageUrl : shareInfo.imageUrl;
        shareData.targetUrl = shareInfo == null || TextUtils.isEmpty(shareInfo.url) ? this.shareData.targetUrl : shareInfo.url;
        shareData.content = shareInfo == null || TextUtils.isEmpty(shareInfo.content) ? this.shareData.content : shareInfo.content;
        if (StringUtils.isEmpty(shareData.content)) {
            shareData.content = shareData.title;
        }
        return shareData;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener means animation callbacks that end after detaching, such as the
        // hide end, report to no one.
        closeListener = null;
    }

    /**
     * 点击分享时 日志上报
     */
    public void reportShareEvent(String shareChannel, String shareUrl) {
        String pictureUrl = "";
        if (shareData != null && !StringUtils.isEmpty(shareData.picUrl)) {
            pictureUrl = shareData.picUrl;
        }
        // The URL is UTF-8 encoded, and the raw value is kept if encoding fails. The general catch
        // covers a null URL, which URLEncoder rejects.
        String targetUrl = shareUrl;
        try {
            String encodeUrl = URLEncoder.encode(targetUrl, "utf-8");
            if (!StringUtils.isEmpty(encodeUrl)) {
                targetUrl = encodeUrl;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With a picUrl on the model, it is sent in two argument slots. Without one, the fixed
        // "ticker" value and an empty string take those slots.
        if (!StringUtils.isEmpty(pictureUrl)) {
            ShareTrackLog.sendShareAction(targetUrl, 0, "", pictureUrl, shareChannel, "0", "web", "", pictureUrl);
        } else {
            ShareTrackLog.sendShareAction(targetUrl, 0, "", "ticker", shareChannel, "0", "web", "", "");
        }
    }

    /**
     * 分享完成后 日志上报
     */
    public static void logShareEvent(String url, String shareChannel, String result, String msg) {
        // An empty encoded result falls back to the raw url. Only the checked encoding exception
        // is caught here.
        String tempURL = "";
        try {
            tempURL = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(tempURL)) {
            tempURL = url;
        }
        ShareTrackLog.sendShareResult(tempURL, 0, shareChannel, result, msg, "");
    }

    /**
     * Returns the first non-null entry whose type equals positionType. It returns null when the
     * model, its list or the type is missing, and the callers then fall back to the model's own
     * fields.
     */
    private BridgeModel.ShareInfo findShareInfo(String positionType) {
        if (shareData == null || shareData.shareItems == null || shareData.shareItems.size() <= 0 || TextUtils.isEmpty(positionType)) {
            return null;
        }
        for (int i = 0; i < shareData.shareItems.size(); i++) {
            BridgeModel.ShareInfo shareInfo = shareData.shareItems.get(i);
            if (shareInfo == null || !TextUtils.equals(positionType, shareInfo.type)) {
                continue;
            }
            return shareInfo;
        }
        return null;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private class HideAnimationListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * The grid is hidden before onHideFinished, so the listener sees it gone when it closes
         * the dialog.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            gridView.setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onHideFinished();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class ShowAnimationListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Runs once the container starts moving, so the item animations begin together with
            // the panel.
            gridView.setVisibility(View.VISIBLE);
            showItemsAnimation();
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    /**
     * 分享dialog相关事件回调接口
     */
    public interface ShareDialogListener {
        void onHideFinished();

        void onShareClicked();
    }

    /**
     * Sends one click event for the given channel name through the shared tracker instance.
     */
    private void trackShareClick(String channel) {
        TrackLiveCodeShareClick trackLiveCodeShareClick = new TrackLiveCodeShareClick(channel);
        Trackers.getInstance().sendTrackData(trackLiveCodeShareClick);
    }
}
