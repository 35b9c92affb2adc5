/*
 * Common base for targets that go through the Tencent SDK. share runs the base image steps,
 * creates the SDK client once, then dispatches on the runtime type of the ShareParam to one of
 * five abstract hooks. Subclasses build a Bundle and call doShare, which posts to the main thread,
 * calls shareToTencent with the single uiListener, and then toasts and reports an error if the QQ
 * package is not found. uiListener maps the SDK's cancel, complete and error callbacks onto the
 * ShareListener for this target.
 */
package com.quavatro.cyvozo.base.share.core.platform.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavatro.cyvozo.base.share.core.ShareConfig;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamHolder;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImageData;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamNone;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

abstract class TencentShare extends PlatformShare {

    /**
     * Null until the first share, then kept for the life of this object.
     */
    private Tencent tencent;

    TencentShare(Activity context, ShareListener listener) {
        super(context, listener);
    }

    private void initTencent() {
        if (this.tencent == null) {
            // The client gets the application context rather than the Activity, with the app id
            // from ShareConfig.
            this.tencent = Tencent.createInstance(ShareConfig.getQqAppId(), ContextUtils.getAppContext());
        }
    }

    @Override
    protected boolean needsActivity() {
        return true;
    }

    void doShare(final Activity activity, final Bundle params) {
        // Posted to the shared main handler, so a release before it runs drops the share entirely.
        post(new Runnable() {
            @Override
            public void run() {
                // onDestroy is an empty hook in PlatformShare, called before every send so that
                // subclasses can clean up.
                onDestroy();
                shareToTencent(activity, tencent, params, uiListener);
                // The install check runs after the SDK call; a null activity skips both the check
                // and the error report.
                if (activity != null && !isQqInstalled(activity.getApplicationContext())) {
                    ToastUtils.show(activity.getString(R.string.share_sdk_not_install_qq));
                    if (getListener() != null) {
                        getListener().onError(getTarget(), -234, new ShareException(activity.getString(R.string.share_sdk_not_install_qq)));
                    }
                }
            }
        });
    }

    /**
     * 判断 qq 是否可用
     */
    private boolean isQqInstalled(Context context) {
        // NameNotFoundException leaves installed false, so a missing package means not installed.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mobileqq", 0);
            // The package counts as installed only when compareVersion returns zero or more.
            installed = compareVersion(packageInfo.versionName, "") >= 0;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return installed;
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    private int compareVersion(String version1, String version2) {
        // Nulls are handled first: two nulls are equal, and a null version is lower than any
        // non-null one.
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 != null && version2 == null) {
            return 1;
        } else if (version1 == null && version2 != null) {
            return -1;
        }
        int returnVal = 0;
        // split takes a regex, so the dot must be escaped.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        try {
            // Segments are compared as numbers; for example, 8.2.1 against 8.10 finds 2 < 10 at
            // index 1 and returns -1, where a plain string compare would return a positive value.
            for (; idx < versionArr1.length && idx < versionArr2.length; idx++) {
                int part1 = Integer.parseInt(versionArr1[idx]);
                int part2 = Integer.parseInt(versionArr2[idx]);
                if (part1 < part2) {
                    return -1;
                }
                if (part1 > part2) {
                    return 1;
                }
            }
            // When all shared segments are equal, the version with more segments is greater; for
            // example, 8.2.1 against 8.2 returns 1.
            if (versionArr1.length > idx) {
                returnVal = 1;
            } else if (versionArr2.length > idx) {
                returnVal = -1;
            }
        } catch (NumberFormatException e) {
            // Any non-numeric segment switches to String.compareTo, whose result is a signed
            // difference rather than only -1, 0 or 1.
            return version1.compareTo(version2);
        }
        return returnVal;
    }

    @Override
    public void share(ShareParam sp) {
        super.share(sp);

        // The client must exist before the hooks run, because doShare passes it to shareToTencent.
        initTencent();

        // The first instanceof that matches wins, so the order matters if one param type extends
        // another; a type that matches none is dropped with no listener call, and a ShareException
        // from a hook propagates out of share.
        if (sp instanceof ShareParamNone) {
            shareText((ShareParamNone) sp);
        } else if (sp instanceof ShareParamImage) {
            sharePhoto((ShareParamImage) sp);
        } else if (sp instanceof ShareParamSimple) {
            shareMusic((ShareParamSimple) sp);
        } else if (sp instanceof ShareParamImageData) {
            shareWebPage((ShareParamImageData) sp);
        } else if (sp instanceof ShareParamHolder) {
            shareVideo((ShareParamHolder) sp);
        }
    }

    /**
     * Called on the main thread from doShare with the client created in share.
     */
    protected abstract void shareToTencent(Activity activity, Tencent tencent, Bundle params, IUiListener listener);

    /**
     * 分享纯文本<br/>
     *
     * @param sp 文本
     */
    protected abstract void shareText(ShareParamNone sp) throws ShareException;

    /**
     * 分享图片
     *
     * @param sp 图片
     */

    protected abstract void sharePhoto(ShareParamImage sp) throws ShareException;

    /**
     * 分享音乐
     *
     * @param sp 音乐
     */
    protected abstract void shareMusic(ShareParamSimple sp) throws ShareException;

    /**
     * 分享网页
     *
     * @param sp 网页信息
     */
    protected abstract void shareWebPage(ShareParamImageData sp) throws ShareException;

    /**
     * 分享视频
     *
     * @param sp 视频
     */
    protected abstract void shareVideo(ShareParamHolder sp) throws ShareException;

    /**
     * One listener per instance, used by doShare and by the result forwarding in subclasses, so
     * every SDK result maps to this object's target and listener.
     */
    final IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (getListener() != null) {
                getListener().onCancel(getTarget());
            }
        }

        @Override
        public void onComplete(Object response) {
            if (getListener() != null) {
                // Every completion is reported with 200; the response object is not inspected.
                getListener().onSuccess(getTarget(), 200);
            }
        }

        @Override
        public void onError(UiError e) {
            if (getListener() != null) {
                // Only the SDK's error message is kept, reported with code -236.
                getListener().onError(getTarget(), -236, new ShareException(e.errorMessage));
            }
        }
    };
}
