package com.quavatro.cyvozo.common.widget.webkit;

/**
 * home web view callback define
 *
 */
public interface HomeWebViewCallback extends WebViewCallback {

    /**
     * call on state of title bar back changed
     *
     * @param back true show back icon,false does not
     */
    void onHomepageBackState(boolean back);

}
