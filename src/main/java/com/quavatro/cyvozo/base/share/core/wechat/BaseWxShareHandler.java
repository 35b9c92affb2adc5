/*
 * Shares content to WeChat through the OpenSDK. share() makes sure WeChat is installed, then picks
 * a builder by the parameter's type: text, image, webpage, music or video. Each builder creates a
 * SendMessageToWX request with the subclass's scene and hands it to sendRequest, which posts
 * api.sendReq. Results come back as a broadcast that resultReceiver turns into listener callbacks.
 * The receiver is registered on the application context in the constructor, so release() must be
 * called to remove it.
 */
package com.quavatro.cyvozo.base.share.core.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.ShareConfig;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImageWrapper;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamHolder;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImageData;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamNone;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.logger.AppLogger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <p/>
 * Description: 微信会话及朋友圈基类分享处理
 */
public abstract class BaseWxShareHandler extends PlatformShare {

    /**
     * Created lazily on the first share by ensureWxInstalled and reused afterwards. sendRequest
     * depends on it already being set.
     */
    private IWXAPI api;

    /**
     * Any other status code, including the -1 default used when the extra is missing, produces no
     * callback.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShareListener listener = getListener();
            // If no listener is set, the result is only logged and dropped.
            if (intent == null || listener == null) {
                AppLogger.e("%s mResultReceiver intent==null ,return", "BaseWxShareHandler");
                return;
            }

            final int code = intent.getIntExtra("status_code", -1);
            final String statusMsg = intent.getStringExtra("status_msg");
            AppLogger.debug("%s mResultReceiver code=%s ,msg=%s", "BaseWxShareHandler", code, statusMsg);

            // 200: 成功, 202: 失败, 201: 取消
            if (code == 200) {
                listener.onSuccess(getTarget(), code);
            } else if (code == 202) {
                listener.onError(getTarget(), -238,
                        new ShareException(TextUtils.isEmpty(statusMsg) ? "unknown" : statusMsg));
            } else if (code == 201) {
                listener.onCancel(getTarget());
            }
        }
    };

    /**
     * Every instance registers a receiver here, so each one needs a matching release().
     */
    BaseWxShareHandler(Activity activity, ShareListener listener) {
        super(activity, listener);
        registerResultReceiver();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void release() {
        // The receiver is unregistered before the parent releases its own state.
        unregisterResultReceiver();
        super.release();
    }

    /**
     * 注册分享结果广播接收事件，用于接受处理OpenSDK回传的分享结果
     */
    private void registerResultReceiver() {
        try {
            // Registering on the application context means delivery does not depend on the share
            // activity. A failure is only logged, and no results will then arrive.
            IntentFilter filter = new IntentFilter("com.wellara.socialize.share.wx.result");
            ContextUtils.getAppContext().registerReceiver(resultReceiver, filter);
        } catch (Exception e) {
            AppLogger.e("register wx share result receiver exception");
        }
    }

    /**
     * 注销分享结果广播接收事件
     */
    private void unregisterResultReceiver() {
        try {
            // Android throws when the receiver is not registered; that is caught here, so calling
            // release twice only logs an error.
            ContextUtils.getAppContext().unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            AppLogger.e("unregister wx share result receiver exception");
        }
    }

    /**
     * registerApp is called only when the API object is first created and WeChat is present. The
     * installed check runs on every call, so a later uninstall is detected. If WeChat is missing,
     * a toast is shown and a ShareException with code -234 is thrown.
     */
    private void ensureWxInstalled() {
        if (api == null) {
            String appId = ShareConfig.getWeixinAppId();
            api = WXAPIFactory.createWXAPI(getContext(), appId, true);
            if (api.isWXAppInstalled()) {
                api.registerApp(appId);
            }
        }

        if (!api.isWXAppInstalled()) {
            ToastUtils.show(ContextUtils.getAppContext().getString(R.string.share_sdk_not_install_wechat));
            throw new ShareException(ContextUtils.getAppContext().getString(R.string.share_sdk_not_install_wechat),
                    -234);
        }
    }

    /**
     * An empty content string fails with -235. Otherwise the content is used as both the text and
     * the description.
     */
    private void shareText(ShareParamNone param) throws ShareException {

        String content = param.getContent();
        if (TextUtils.isEmpty(content)) {
            throw new ShareException("Content is empty or illegal", -235);
        }

        WXTextObject text = new WXTextObject();
        text.text = content;

        final WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = text;
        message.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type tag followed by the current time in milliseconds, for
        // example "text" plus the epoch millis.
        req.transaction = postError("text");
        req.message = message;
        req.scene = getScene();
        sendRequest(req);
    }

    /**
     * The message is built only inside the callback that prepareImage runs once the image is
     * ready. The thumbnail comes from the inherited compressor.
     */
    protected void shareMedia(final ShareParamImage param) throws ShareException {
        compressor.prepareImage(param, new Runnable() {
            @Override
            public void run() {
                final WXImageObject image = buildImageObject(param.getImage());

                final WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = image;
                message.thumbData = compressor.toThumbnailBytes(param.getImage());

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = postError("img");
                req.message = message;
                req.scene = getScene();
                sendRequest(req);

                AppLogger.info("%s shareImage() start, params=%s", "BaseWxShareHandler", param.getUrl());
            }
        });
    }

    /**
     * A null image yields an empty object. A local image is passed by its file path. A known
     * remote image is compressed into imageData with a 32768-byte limit and 600 and 800 as the
     * size arguments. An unknown image leaves the object without data.
     */
    private WXImageObject buildImageObject(ShareImage image) {
        WXImageObject imageObject = new WXImageObject();
        if (image == null) {
            return imageObject;
        }

        if (image.isLocal()) { // 本地文件
            imageObject.setImagePath(image.getFilePath());
        } else if (!image.isUnknown()) {//只支持32K以内数据
            imageObject.imageData = compressor.toCompressedBytes(image, 32768, 600, 800, false);
        }

        return imageObject;
    }

    /**
     * A missing target URL fails with -235 before any image is prepared. For the Moments target
     * the content is also used as the title.
     */
    void shareWebpage(final ShareParamSimple param) throws ShareException {
        if (TextUtils.isEmpty(param.getTargetUrl())) {
            throw new ShareException("Target url is empty or illegal", -235);
        }
        compressor.prepareImage(param, new Runnable() {

            @Override
            public void run() {
                final WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = param.getTargetUrl();

                final WXMediaMessage message = new WXMediaMessage(webpage);

                if (getTarget() == ShareTarget.WEIXIN_MONMENT) {
                    message.title = param.getContent();
                } else {
                    message.title = param.getTitle();
                }
                message.description = param.getContent();
                message.thumbData = compressor.toThumbnailBytes(param.getImage());

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = postError("webpage");
                req.message = message;
                req.scene = getScene();
                sendRequest(req);
            }
        });
    }

    /**
     * The share goes ahead if either URL is present, and the audio URL is preferred over the
     * target URL.
     */
    private void shareMusic(final ShareParamImageData param) throws ShareException {
        if (TextUtils.isEmpty(param.getTargetUrl()) && TextUtils.isEmpty(param.getUrl())) {
            throw new ShareException("Target url or audio url is empty or illegal", -235);
        }

        compressor.prepareImage(param, new Runnable() {
            @Override
            public void run() {
                final WXMusicObject music = new WXMusicObject();
                if (!TextUtils.isEmpty(param.getUrl())) {
                    music.musicUrl = param.getUrl();
                } else {
                    music.musicUrl = param.getTargetUrl();
                }

                final WXMediaMessage message = new WXMediaMessage(music);
                message.title = param.getTitle();

                message.description = param.getContent();
                message.thumbData = compressor.toThumbnailBytes(param.getImage());

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = postError("music");
                req.message = message;
                req.scene = getScene();
                sendRequest(req);
            }
        });
    }

    /**
     * The video URL from the info wrapper is preferred, and the target URL is used when the
     * wrapper or its URL is missing.
     */
    private void shareVideo(final ShareParamHolder param) throws ShareException {
        if (TextUtils.isEmpty(param.getTargetUrl()) && (param.getInfo() == null ||
                TextUtils.isEmpty(param.getInfo().getUrl()))) {
            throw new ShareException("Target url or video url is empty or illegal", -235);
        }

        compressor.prepareImage(param, new Runnable() {
            @Override
            public void run() {
                final WXVideoObject video = new WXVideoObject();
                final ShareImageWrapper wrapper = param.getInfo();
                if (wrapper != null && !TextUtils.isEmpty(wrapper.getUrl())) {
                    video.videoUrl = wrapper.getUrl();
                } else {
                    video.videoUrl = param.getTargetUrl();
                }

                final WXMediaMessage message = new WXMediaMessage(video);
                message.title = param.getTitle();

                message.description = param.getContent();
                message.thumbData = compressor.toThumbnailBytes(param.getImage());

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = postError("video");
                req.message = message;
                req.scene = getScene();
                sendRequest(req);
            }
        });
    }

    private String postError(String text) {
        // A null tag yields just the millisecond timestamp.
        return text == null ? String.valueOf(System.currentTimeMillis()) :
                text + System.currentTimeMillis();
    }

    /**
     * Runs on a later post: onDestroy() is called first, then sendReq. A false return from sendReq
     * is reported to the listener as error -238.
     */
    private void sendRequest(final SendMessageToWX.Req req) {
        post(new Runnable() {

            @Override
            public void run() {
                onDestroy();

                final boolean result = api.sendReq(req);
                AppLogger.info("%s mIWxAPI.sendReq() result=%s", "BaseWxShareHandler", result);
                if (!result && getListener() != null) {
                    getListener().onError(getTarget(), -238, new ShareException("sendReq failed"));
                }
            }
        });
    }

    @Override
    public void share(ShareParam param) {
        // The parent share runs first, then the install check, which throws before any message is
        // built. The first matching instanceof wins, so a parameter matching several types is
        // shared as the earliest one. A parameter matching none is ignored without any callback.
        super.share(param);

        ensureWxInstalled();

        if (param instanceof ShareParamNone) {
            shareText((ShareParamNone) param);
        } else if (param instanceof ShareParamImage) {
            shareMedia((ShareParamImage) param);
        } else if (param instanceof ShareParamSimple) {
            shareWebpage((ShareParamSimple) param);
        } else if (param instanceof ShareParamImageData) {
            shareMusic((ShareParamImageData) param);
        } else if (param instanceof ShareParamHolder) {
            shareVideo((ShareParamHolder) param);
        }
    }

    @Override
    protected boolean needsActivity() {
        return false;
    }

    /**
     * 设置分享场景,会话，朋友圈等
     */
    abstract int getScene();
}
