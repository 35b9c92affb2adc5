/*
 * Base class for every share target. The constructor picks the context to keep, stores the
 * listener and builds an image helper wired to an internal callback. A subclass's share calls this
 * share first, so the helper resolves the image and copies it to the cache directory if needed,
 * and then the subclass does its own sending. Listener messages go through a main-looper handler
 * that is static, so it is shared by all instances. release drops the context and clears that
 * handler's queue.
 */
package com.quavatro.cyvozo.base.share.core.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.image.ShareImageHelper;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * 目标平台分享必须继承该类 <br/>
 * <p/>
 */
public abstract class PlatformShare {

    /**
     * Static, so every instance posts to the same main-thread queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ShareListener listener;
    protected final ShareImageHelper compressor;
    private Context context;

    public PlatformShare(Activity context, ShareListener listener) {
        setContext(context);
        this.listener = listener;
        // Field initialisers run before the constructor body, so compressCallback is already set
        // when it is handed to the helper here.
        compressor = new ShareImageHelper(compressCallback);
    }

    private void setContext(Activity activity) {
        // This is a virtual call made from the base constructor, so a subclass override runs
        // before the subclass's own fields are initialised; the overrides shown return constants.
        if (needsActivity()) {
            this.context = activity;
        } else {
            this.context = activity.getApplicationContext();
        }
    }

    public void release() {
        context = null;
        // A null token removes every pending runnable on the shared handler, including ones posted
        // by other PlatformShare instances.
        mainHandler.removeCallbacksAndMessages(null);
    }

    protected void onDestroy() {
    }

    /**
     * Subclasses call this before sending; it does no sending and does not notify the listener.
     */
    public void share(final ShareParam sp) {
        compressor.resolveImage(sp);
        compressor.copyImageToCacheFileDirIfNeed(sp);
    }

    private final ShareImageHelper.Callback compressCallback = new ShareImageHelper.Callback() {

        @Override
        public void showMessage(int resId) {
            // The string resource is resolved and then delivered to onMessage on the main thread
            // through postError.
            reportError(resId);
        }

        @Override
        public void onStart() {
            if (getListener() != null) {
                getListener().onError(getTarget(), -242, new ShareException("Image compress failed"));
            }
        }
    };


    private void reportError(int resid) {
        postError(ContextUtils.getString(resid));
    }

    /**
     * Posting makes onMessage run on the main thread whatever thread called this; if release runs
     * first, the message is dropped.
     */
    private void postError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getListener() != null) {
                    getListener().onMessage(getTarget(), message);
                }
            }
        });
    }

    protected ShareListener getListener() {
        return listener;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 ShareListener listener) {

    }

    public Context getContext() {
        return context;
    }

    protected static void post(Runnable r) {
        mainHandler.post(r);
    }

    public abstract ShareTarget getTarget();

    /**
     * 是否必须由 Activity 初始化
     */
    protected boolean needsActivity() {
        return false;
    }

    /**
     * 是否是直接分享，直接分享不需要调用三方，自己本地实现
     */
    public boolean isDirect() {
        return false;
    }
}
