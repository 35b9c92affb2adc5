package com.quavatro.cyvozo.common.widget.webkit;

/**
 * WebView 自定义回调
 *
 */
public interface WebViewCallback {

    /**
     * call on page title received
     *
     * @param title
     */
    void onTitleReceived(String title);

    /**
     * call on page can gone back changed
     *
     * @param canGoBack
     */
    void onCanGoBackChanged(boolean canGoBack);

    /**
     * call on window close
     */
    void onWindowClose();

    /**
     * call on page loading start
     */
    void onLoadStarted();

    /**
     * call on page loading finish
     */
    void onLoadFinished();

    /**
     * call on page change
     *
     * @param url
     */
    void onUrlChanged(String url);

    /**
     * call on web page navigating to home page
     */
    void onHomeNavigate();

    /**
     * call on web page loading progress
     *
     * @param progress
     */
    void onProgress(int progress);
}
