/*
 * Lets web content drive a host action bar: finishing, title, right button, visibility and close
 * button. The default notifyTitleRightButtonClick sends the click back to the page as an
 * onTitleRightButtonClick action passed in JSON to its sendInkeJsInfo function.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.webkit.WebView;

public interface WebActionBarCallback {
    void onFinish(final boolean isFinish);
    void onTitleChange(WebView webView, final String title);

    default void notifyTitleRightButtonClick(WebView webView) {
        if (webView != null) {
            webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"onTitleRightButtonClick\"}')");
        }
    }

    void setRightButton(WebView webView, boolean isShow, final boolean state, String text);
    void setActionBarEnable(boolean visible, final boolean enable);
    void onCloseButtonEnable(boolean isShow);
}
