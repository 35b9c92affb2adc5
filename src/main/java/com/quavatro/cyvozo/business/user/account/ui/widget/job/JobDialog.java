/*
 * Sizes a dialog as a bottom sheet that is pinned to the bottom edge, spans the full screen width
 * and is 70% as tall as it is wide, and declares a request parameter type carrying a single key.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.job;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class JobDialog extends CommonDialog {
    @Override
    protected void configure(Context context) {
        Window window = getWindow();
        // Sizing is skipped entirely when the dialog has no window.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ScreenUtil.getScreenWidth(getContext());
            // Height follows width, so a 1080-pixel-wide screen gives (int) (1080 × 0.7) = 756
            // pixels.
            lp.height = (int) (lp.width * 0.7F);
            window.setAttributes(lp);
        }
    }

    protected JobDialog() {
        super(null);
    }

    @UrlBuilder.RequestInfo(url = "Serviceik_HOST/api/appconfig/get_raw", builder = InkeURLBuilder.class)
    private static class ReqJobsParam extends ParamEntity {
        String key;
    }
}
