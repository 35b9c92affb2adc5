/*
 * Handles the charge route by sending a "uc"-tagged "click_charge" message through the
 * MessageService found in ServiceCenter.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;

public class ChargeHandler extends UriHandler {
    @Override
    public void handle(Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入充值界面逻辑");
        // The URI and state are not read, so any query parameters on a charge link are ignored.
        ServiceCenter.get(MessageService.class)
                .sendWithTag(context, "uc", "click_charge");
    }
}
