/*
 * Gives each web view callback declared here an empty body. CampaignPanelView's listener overrides
 * only title and window-close events and ignores load progress, URL changes and navigation.
 */
package com.quavatro.cyvozo.business.audio.campaign;

import com.quavatro.cyvozo.common.widget.webkit.WebViewCallback;

public class EmptyWebViewListener implements WebViewCallback {


    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onCanGoBackChanged(boolean canGoBack) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onWindowClose() {

    }

    @Override
    public void onHomeNavigate() {

    }
}
