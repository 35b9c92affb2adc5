package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.common.util.AppInstallChecker;

/**
 * Alipay helpers for the pay pages.
 */
public final class AlipayUtils {
    private AlipayUtils() {
    }

    /** Whether the Alipay app is installed (its package, or an app answering its scheme). */
    public static boolean isAlipayInstalled() {
        return AppInstallChecker.INSTANCE.isAppInstalled("com.eg.android.AlipayGphone", "alipays://platformapi/startApp");
    }
}
