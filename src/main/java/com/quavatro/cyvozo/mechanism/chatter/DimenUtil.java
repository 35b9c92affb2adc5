/*
 * Converts dp to pixels with the application context, so callers need no Context of their own.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class DimenUtil {

    public static int dpToPx(float dp) {
        return DensityUtil.dpToPx(ContextUtils.getContext(), dp);
    }

}
