/*
 * Handles a message sent from a WeChat mini program. The message's messageExt field is treated as
 * an in-app link and passed to the router with a fixed source name.
 */
package com.quavatro.cyvozo.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.Checks;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 微信小程序跳转
 */
public class WxMiniProgramLauncher {

    public static void openMiniProgram(Context context, ShowMessageFromWX.Req req) {
        WXMediaMessage wxMessage = req.message;

        Checks.check(wxMessage != null);
        // The null test is repeated after the check, so a missing message returns before any field
        // is read.
        if (wxMessage == null) {
            return;
        }

        String link = wxMessage.messageExt;
        Checks.check(!TextUtils.isEmpty(link));
        AppLogger.info("微信小程序打开K遇，link: %s", link);

        try {
            // An empty link skips routing. Any exception from routing goes to the crash reporter
            // instead of reaching the caller.
            if (!TextUtils.isEmpty(link)) {
                RouterRegistry.routeUrl(context, link, "inkeminiprogram");
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }
}
