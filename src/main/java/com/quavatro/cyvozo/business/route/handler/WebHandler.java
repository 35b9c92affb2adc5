/*
 * Opens the "url" query parameter in InKeWebActivity, but only when UriSchemes accepts it as an
 * http link. The link gets the one-argument WebKitParam when its host's last label plus .com or
 * .cn is in TemplateManager's safe-domain list. Every other case, including any exception, gets
 * WebKitParam(url, false).
 */
package com.quavatro.cyvozo.business.route.handler;

import android.content.Context;
import android.net.Uri;

import app.router.UriHandler;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.helper2.UriSchemes;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHandler extends UriHandler {
    @Override
    public void handle(Context context, Uri uri, Object state) {
        AppLogger.info("kwt:进入跳转网页逻辑");
        readUri(uri, state);
        String url = uri.getQueryParameter("url");
        if (UriSchemes.isHttpLink(url)) {
            WebKitParam param = null;
            final ArrayList<String> domains =
                    TemplateManager.getInstance().getSafeWebDomains(); // 安全域名

            // With an empty domain list the check is skipped and the false variant is used.
            if (!CollectionUtils.isEmpty(domains)) {
                Matcher m;
                try {
                    String host = Uri.parse(url).getHost();
                    m =
                            Pattern.compile(
                                            "(?:^|\\.)([^.]+\\.(?:com|cn))$",
                                            Pattern.CASE_INSENSITIVE)
                                    .matcher(host == null ? "" : host);
                    m.find();
                    if (m != null && domains.contains(m.group(1))) {
                        param = new WebKitParam(url);
                    }
                } catch (Exception e) {
                    param = new WebKitParam(url, false);
                    e.printStackTrace();
                }
            }
            if (null == param) {
                param = new WebKitParam(url, false);
            }
            // source is the value inherited from UriHandler after readUri.
            param.setFrom(source);
            InKeWebActivity.openLink(context, param);
        }
    }
}
