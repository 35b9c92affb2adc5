/*
 * Shares a ShareModel to QQ through the TencentShareHelper singleton, either as a local image file
 * or as a web link built from title, content, target URL and image URL. In both branches every
 * Tencent callback goes to the optional ShareListener first and then to a toast.
 */
package com.quavatro.cyvozo.webkit.share.sharing;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.tencent.TencentShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享到QQ好友
 */
public class QqShare {
    public void share(final Activity activity, ShareModel model, final ShareListener shareListener) {
        // A null model makes the call return silently, with no listener callback and no toast.
        if (model == null) {
            return;
        }

        // The local image is used only when localImage is true and imagePath is non-empty;
        // otherwise the model's web fields are passed as they are.
        if (model.localImage && !TextUtils.isEmpty(model.imagePath)) {
            TencentShareHelper tencentShareHelper = TencentShareHelper.getInstance();
            tencentShareHelper.shareImageToQQ(activity, model.imagePath, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // The listener may be null, and the success toast is shown regardless.
                    if (shareListener != null) {
                        shareListener.onComplete(response);
                    }
                    ToastUtils.show(ContextUtils.getString(R.string.share_success));
                }

                @Override
                public void onError(UiError uiError) {
                    if (shareListener != null) {
                        // UiError is reduced to its errorCode for the listener.
                        shareListener.onError(uiError.errorCode);
                    }
                    ToastUtils.show(ContextUtils.getString(R.string.share_failure));
                }

                @Override
                public void onCancel() {
                    if (shareListener != null) {
                        shareListener.onCancel();
                    }

                    ToastUtils.show(ContextUtils.getString(R.string.share_cancel));
                }
            });
        } else {
            TencentShareHelper tencentShareHelper = TencentShareHelper.getInstance();
            // Arguments follow the helper's order: the activity, a literal false, then title,
            // content, targetUrl and imageUrl.
            tencentShareHelper.shareWebToQQ(activity, false, model.title,
                    model.content, model.targetUrl, model.imageUrl, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            // The toast sits outside the null check, as in every callback of this
                            // class, so a QQ share shows feedback even without a listener.
                            if (shareListener != null) {
                                shareListener.onComplete(response);
                            }
                            ToastUtils.show(ContextUtils.getString(R.string.share_success));
                        }

                        @Override
                        public void onError(UiError uiError) {
                            if (shareListener != null) {
                                shareListener.onError(uiError.errorCode);
                            }
                            ToastUtils.show(ContextUtils.getString(R.string.share_failure));
                        }

                        @Override
                        public void onCancel() {
                            if (shareListener != null) {
                                shareListener.onCancel();
                            }

                            ToastUtils.show(ContextUtils.getString(R.string.share_cancel));
                        }
                    });
        }
    }
}
