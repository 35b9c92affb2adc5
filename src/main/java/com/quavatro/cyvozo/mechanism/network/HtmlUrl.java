/*
 * Maps static HTML pages to full addresses by prepending the host UrlHostResolver returns for
 * "Main_HOST", resolved again on every getUrl call.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.common.util.UrlHostResolver;

public enum HtmlUrl {

    URL_PRIVACY("/user_service.html"),
    URL_SECRET("/privacy_protocol.html"),
    URL_ABOUT("/argreement.html"),
    URL_HELP("/help.html"),
    URL_CHARGE_KNOWN("/user_pay_android.html");


    private String url;

    HtmlUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return UrlHostResolver.INSTANCE.resolveUrl("Main_HOST") + url;
    }
}
