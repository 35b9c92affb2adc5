/*
 * Copies every query parameter of the URI into a new HeaderHolder map and posts that holder on the
 * default EventBus. The same pairs are also put into a local Bundle.
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.router.UriHandler;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.HeaderHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Set;

public class ZmxyHandler extends UriHandler {
    @Override
    public void handle(Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入芝麻信用统跳逻辑");
        AppLogger.info("芝麻信用快速认证结果: ", "zmxy", uri);
        Bundle b = new Bundle();
        b.putInt("from_source", 1);
        HeaderHolder headerHodler = new HeaderHolder();
        headerHodler.headers = new HashMap<String, String>();

        Set<String> set = uri.getQueryParameterNames();
        if (set != null) {
            for (String k : set) {
                // For a key that appears more than once, getQueryParameter returns only its first
                // value, so later duplicates are lost.
                String v = uri.getQueryParameter(k);
                b.putString(k, v);
                headerHodler.headers.put(k, v);
            }
        }

        // Subscribers receive the holder on the default EventBus; this handler does nothing else
        // with the result.
        EventBus.getDefault().post(headerHodler);
    }
}
