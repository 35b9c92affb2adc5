/*
 * Target for generating a share picture: share only runs the base image steps (resolve, then cache
 * copy if needed) and sends nothing further, and isDirect marks it as handled locally.
 */
package com.quavatro.cyvozo.base.share.core.platform.basic;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;

/**
 * 生成分享图<br/>
 * <p/>
 */
public class GeneratePicShare extends PlatformShare {

    public GeneratePicShare(Activity context, ShareListener listener) {
        super(context, listener);
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.GENERATE_PIC;
    }

    @Override
    public void share(final ShareParam sp) {
        // Only the inherited image handling happens here.
        super.share(sp);
    }

    @Override
    public boolean isDirect() {
        return true;
    }
}
