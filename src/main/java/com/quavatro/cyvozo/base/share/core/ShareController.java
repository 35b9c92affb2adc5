/*
 * Runs one share at a time. share() checks the configuration, releases any share still pending,
 * wraps the caller's listener, asks ShareTargetFactory for the platform implementation and starts
 * it. The wrapper logs each callback and forwards it. On success, error or cancel it releases the
 * platform share and drops the caller's listener, so any later callbacks reach nobody. Shares that
 * report isDirect() are released as soon as share() returns. Others stay in currentShare so that
 * onActivityResult can route the result back through the wrapper.
 */
package com.quavatro.cyvozo.base.share.core;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.logger.AppLogger;

public class ShareController {

    private final ShareTargetFactory factory = new ShareTargetFactory();

    /**
     * currentShare holds the pending platform share between share() and its result; listener is
     * that share's wrapper, handed to onActivityResult.
     */
    private PlatformShare currentShare;
    private ShareListener listener;

    /**
     * 分享操作入口
     */
    public void share(final Activity activity,
                      final ShareTarget target,
                      final ShareParam shareParam,
                      final ShareListener listener) {
        // Throws IllegalStateException before any previous share is touched when the image
        // downloader supplier yields null.
        ShareConfig.checkImageDownloader();
        Preconditions.checkNotNull(shareParam, "shareParams 不能为null");

        // A newer request wins: the pending share is released, and the controller itself sends no
        // callback to the old listener.
        if (currentShare != null) {
            currentShare.release();
            currentShare = null;
            AppLogger.d("开始下一次分享了，但是上一次分享还没有完成，activity: %s, target: %s, params: %s",
                    activity, target, shareParam);
        }

        final ShareListenerWrapper wrapper = new ShareListenerWrapper(listener);
        this.listener = wrapper;

        // create is outside the try, so an AssertionError for an unhandled target, or a
        // NullPointerException for a null target, reaches the caller instead of onError.
        final PlatformShare share = factory.create(activity, target, wrapper);
        wrapper.setShare(share);
        currentShare = share;

        if (share != null) {
            try {
                // onStart goes out before share() so listeners see it ahead of any result the
                // platform reports synchronously.
                wrapper.onStart(target);

                share.share(shareParam);

                // Direct shares finish inside share(), so they are released at once and
                // onActivityResult ignores them afterwards.
                if (share.isDirect()) {
                    resetCurrent();
                }
            } catch (ShareException e) {
                AppLogger.e("分享过程中发生异常 target: %s, params: %s, exception=%s",
                        target, shareParam, e.getMessage());
                wrapper.onError(target, e.getCode(), e);
            } catch (Exception e) {
                AppLogger.e("分享过程中发生异常 target: %s, params: %s, exception=%s",
                        target, shareParam, e.getMessage());
                wrapper.onError(target, -236, e);
            }
        } else {
            // -237 is the code ShareListener documents for a share type that cannot be handled.
            wrapper.onError(target, -237,
                    new ShareException("Unknown share type"));
        }
    }

    public void onActivityResult(final Activity activity,
                                 final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // Results that arrive when no share is pending are dropped.
        if (currentShare != null) {
            currentShare.onActivityResult(activity, requestCode, resultCode, data, listener);
        }
    }

    private void resetCurrent() {
        if (currentShare != null) {
            currentShare.release();
        }
        currentShare = null;
    }

    /**
     * Sits between the platform share and the caller's listener so every terminal callback also
     * releases the platform share.
     */
    private static class ShareListenerWrapper implements ShareListener {
        private ShareListener listener;
        private PlatformShare share;

        ShareListenerWrapper(ShareListener listener) {
            this.listener = listener;
        }

        void setShare(PlatformShare share) {
            this.share = share;
        }

        @Override
        public void onStart(ShareTarget target) {
            AppLogger.log("", target);

            if (listener != null) {
                listener.onStart(target);
            }
        }

        @Override
        public void onMessage(ShareTarget target, String message) {
            AppLogger.log("", target, message);

            // Messages are shown as a toast and are not forwarded to the caller's listener.
            ToastUtils.show(message);
        }

        @Override
        public void onSuccess(ShareTarget target, int stCode) {
            AppLogger.log("", target, stCode);

            if (listener != null) {
                listener.onSuccess(target, stCode);
            }

            resetShare();
        }

        @Override
        public void onError(ShareTarget target, int stCode, Throwable ex) {
            AppLogger.d("", target, stCode);

            if (listener != null) {
                listener.onError(target, stCode, ex);
            }

            resetShare();
        }

        @Override
        public void onCancel(ShareTarget target) {
            AppLogger.log("", target);

            if (listener != null) {
                listener.onCancel(target);
            }

            resetShare();
        }

        /**
         * Clearing both fields makes the wrapper inert after its first terminal callback; a second
         * onSuccess or onError only logs.
         */
        private void resetShare() {
            if (share != null) {
                share.release();
            }
            share = null;
            listener = null;
        }
    }

}
