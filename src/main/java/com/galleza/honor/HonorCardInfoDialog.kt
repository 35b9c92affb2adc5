/*
 * Shows a web page in a centred, rounded dialog whose height depends on the card type. onCreate
 * builds a rounded frame holding an InKeWebView, sizes the window and installs the web clients.
 * show loads the URL, and dismiss tears the WebView down and clears the field. A close event from
 * the page's JS bridge leads into dismiss, so both ways of closing end in the same cleanup.
 */
package com.galleza.honor

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.galleza.common.ui.dialog.BaseDialog
import com.galleza.common.ui.xui.layout.XUIFrameLayout
import com.cyvozo.gift.R
import com.quavatro.cyvozo.business.audio.campaign.EmptyBridgeListener
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView
import com.quavatro.cyvozo.common.widget.webkit.InkeWebChromeClient
import com.quavatro.cyvozo.common.widget.webkit.InkeWebViewClient
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam

class HonorCardInfoDialog(private val mContext: Context, private val url: String, private val cardType: Int) : BaseDialog(mContext, R.style.CommonDialog) {

    /**
     * Null until onCreate builds it, and set back to null by destroyWebView.
     */
    private var webView: InKeWebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUIFrameLayout(mContext).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Corner radius of 10dp, converted to pixels for the frame.
            setRadius(SizeUtils.dp2px(10f), 0)
        }.also {
            setContentView(it)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webView = InKeWebView(mContext)
            it.addView(webView, params)
        }

        // The dialog window gets a fixed width of 320dp, a height chosen by card type, and centre
        // gravity. The attributes object is assigned back so the window applies the changes.
        val lp = window?.attributes
        lp?.run {
            width = SizeUtils.dp2px(320f)
            height = getCardHeight()
            this.gravity = Gravity.CENTER
        }
        window?.attributes = lp

        setupWebView()
    }

    override fun show() {
        super.show()
        // The page is loaded after super.show, because show runs onCreate on the first call and
        // the WebView exists only after that.
        loadUrl()
    }

    private fun loadUrl() {
        // A null-free but empty or whitespace-only URL is skipped, so the WebView is left showing
        // nothing.
        if (url.isEmpty() || url.isBlank()) return
        val param = WebKitParam(url, true)
        webView?.loadUrl(param.url)
    }

    private fun getCardHeight(): Int {
        // Example: smallType gives 290dp and largeType gives 461.5dp; any other type gives a
        // height of 0.
        return if (cardType == HonorCardConfig.HonorCardTypeConstants.smallType) {
            SizeUtils.dp2px(290f)
        } else if (cardType == HonorCardConfig.HonorCardTypeConstants.largeType) {
            SizeUtils.dp2px(461.5f)
        } else {
            0
        }
    }

    /**
     * Clears any leftover view state, then installs the clients and the JS listener through which
     * the page can close the dialog.
     */
    private fun setupWebView() {
        webView?.let {
            it.clearView()
            it.clearHistory()
            it.removeAllViews()
            it.webViewClient = InkeWebViewClient(context, null, "")
            it.webChromeClient = InkeWebChromeClient(context, null)
            it.setJsListener(dismissListener)
        }
    }

    private fun destroyWebView() {
        webView?.let {
            // The WebView is pointed at about:blank before it is cleared, paused and destroyed.
            it.loadUrl("about:blank")
            it.clearAnimation()
            it.clearChildFocus(it)
            it.clearDisappearingChildren()
            it.clearFocus()
            it.clearFormData()
            it.clearHistory()
            it.clearMatches()
            it.clearSslPreferences()
            it.clearView()
            it.onPause()
            it.destroy()
        }
        this.webView = null
    }

    /**
     * When the page reports that it closed, this goes through dismiss, so the WebView is destroyed
     * as well.
     */
    private val dismissListener = object : EmptyBridgeListener() {
        override fun onClosed() {
            dismiss()
        }
    }

    override fun dismiss() {
        // The dialog closes first; the WebView is then destroyed and dropped.
        super.dismiss()
        destroyWebView()
    }
}
