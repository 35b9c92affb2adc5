/*
 * Copies the share's target URL, not its content, to the system clipboard as plain text and shows
 * a toast; the work is local, so isDirect returns true.
 */
package com.quavatro.cyvozo.base.share.core.platform.basic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;

/**
 * 链接复制到剪切板
 */
public class ClipboardUrlShare extends PlatformShare {

    public ClipboardUrlShare(Activity activity, ShareListener listener) {
        super(activity, listener);
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.COPY;
    }

    @Override
    public void share(final ShareParam sp) {
        super.share(sp);
        // The application context is used for the clipboard service, not the stored context.
        Context context = ContextUtils.getAppContext();
        String copyString = sp.getTargetUrl();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, copyString);
        // This overwrites the previous primary clip.
        clip.setPrimaryClip(clipData);
        // getContext() is null after release, so this depends on release not having run yet.
        ToastUtils.show(getContext().getResources().getString(R.string.share_sdk_share_copy));
    }

    @Override
    public boolean isDirect() {
        return true;
    }
}
