/*
 * Builds the parameter Bundle for a QQ share from a ShareParam and hands it to doShare;
 * shareToTencent passes such a bundle to the Tencent SDK's shareToQQ. Every share kind here except
 * a local picture becomes a link card through sendWebPage, which needs a title and a target url.
 * The result comes back through onActivityResult, which forwards QQ's request code to the Tencent
 * SDK with uiListener.
 */
package com.quavatro.cyvozo.base.share.core.platform.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamHolder;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImageData;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamNone;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 分享到 QQ 好友: a link card (title, summary, target page, picture), or a picture alone.
 */
public class QqShare extends TencentShare {
    /** Request code of the QQ share screen. */
    static final int REQUEST_QQ_SHARE = 10103;
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_IMAGE = 5;

    public QqShare(Activity activity, ShareListener listener) {
        super(activity, listener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ShareListener listener) {
        // The base class sees the result first; the Tencent SDK is consulted only for
        // REQUEST_QQ_SHARE.
        super.onActivityResult(activity, requestCode, resultCode, data, listener);
        if (requestCode == REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, uiListener);
            }
        }
    }

    @Override
    protected void shareText(ShareParamNone param) throws ShareException {
        // Text carries no picture but still needs a title and target url, or sendWebPage throws.
        sendWebPage(param, null);
    }

    @Override
    protected void sharePhoto(ShareParamImage param) throws ShareException {
        ShareImage image = param.getImage();
        // A missing picture, or one that is not a local file such as a net url, falls back to a
        // link card; only a local file is sent as a picture alone, which needs no title or url.
        if (image == null || !image.isLocal()) {
            sendWebPage(param, image);
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", TYPE_IMAGE);
        // A picture-only share carries just the file path; the title, summary and target url of
        // the param are not sent.
        params.putString("imageLocalUrl", image.getFilePath());
        doShare((Activity) getContext(), params);
    }

    @Override
    protected void shareMusic(ShareParamSimple sp) throws ShareException {
        sendWebPage(sp, sp.getImage());
    }

    @Override
    protected void shareWebPage(ShareParamImageData param) throws ShareException {
        sendWebPage(param, param.getImage());
    }

    @Override
    protected void shareVideo(ShareParamHolder param) throws ShareException {
        sendWebPage(param, param.getImage());
    }

    private void sendWebPage(ShareParam sp, ShareImage image) throws ShareException {
        // A null or empty title or target url throws ShareException with code -235 instead of the
        // default -236, and nothing is sent; the summary may be empty.
        if (TextUtils.isEmpty(sp.getTitle()) || TextUtils.isEmpty(sp.getTargetUrl())) {
            throw new ShareException("Title or target url is empty or illegal", -235);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", TYPE_DEFAULT);
        params.putString("title", sp.getTitle());
        params.putString("summary", sp.getContent());
        params.putString("targetUrl", sp.getTargetUrl());
        if (image != null) {
            // A net picture goes by url, a local one by path; a picture that is neither is left
            // out and the card goes without one.
            if (image.isNet()) {
                params.putString("imageUrl", image.getUrl());
            } else if (image.isLocal()) {
                params.putString("imageLocalUrl", image.getFilePath());
            }
        }
        doShare((Activity) getContext(), params);
    }

    @Override
    protected void shareToTencent(Activity activity, Tencent tencent, Bundle params, IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.QQ;
    }
}
