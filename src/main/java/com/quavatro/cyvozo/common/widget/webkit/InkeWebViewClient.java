/*
 * Routes WebView navigation and page-load events. shouldOverrideUrlLoading sends phone links and
 * several app-specific schemes to other components, and lets http links load in place. The page
 * lifecycle callbacks report start, finish, URL, back-stack and error state to a WebViewCallback.
 * When that callback is a HomeWebViewCallback, each page start and finish also reads a back query
 * parameter to set the home back icon. After each page finishes, a script asks the page's bliveJs
 * object for share data. SSL errors on the H5 and Kefu hosts get default handling; elsewhere the
 * user is asked whether to proceed.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galleza.common.network.domain.DomainManager;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.business.commercial.util.AppInstallUtils;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.helper2.UriSchemes;

import java.lang.ref.SoftReference;

public class InkeWebViewClient extends WebViewClient {

    private static final String TAG = InkeWebViewClient.class.getSimpleName();

    /**
     * Soft references; every use checks that the referent is still there.
     */
    private SoftReference<Context> contextRef = null;
    private SoftReference<WebViewCallback> listenerRef = null;
    /**
     * One-shot flag consumed by the next doUpdateVisitedHistory.
     */
    private boolean needClearHistory;
    /**
     * Passed to RouterRegistry.routeUrl along with links matched by isBliveLink.
     */
    private String shareUrl;

    public InkeWebViewClient(Context context, WebViewCallback webViewCallback, String shareUrl) {
        this.contextRef = new SoftReference<>(context);
        this.listenerRef = new SoftReference<>(webViewCallback);
        this.shareUrl = shareUrl;
    }

    /**
     * Returning true means the URL was handled outside the WebView; falling back to super lets the
     * WebView load it. The checks run in order and the first match wins: tel:, missing scheme,
     * http links, then isWeixinLink, isBliveLink, isTaobaoLink, isTmallLink and isAlipayUri. Each
     * special scheme is handled only while the context is alive; otherwise it falls through to
     * super.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url))
            return super.shouldOverrideUrlLoading(view, url);

        //拨打电话
        if (url.startsWith("tel:")) {
            if (contextRef != null && contextRef.get() != null) {
                Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                contextRef.get().startActivity(dialIntent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme()))
            return super.shouldOverrideUrlLoading(view, url);

        // http links stay in the WebView, and the listener only gets onHomeNavigate before they
        // load.
        if (UriSchemes.isHttpLink(url)) {
            WebViewCallback callback = listenerRef.get();
            if (null != callback) {
                callback.onHomeNavigate();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        if (UriSchemes.isWeixinLink(url)) {
            if (contextRef != null && contextRef.get() != null) {
                DMGT.openUriView(contextRef.get(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        if (UriSchemes.isBliveLink(url)) {
            if (contextRef != null && contextRef.get() != null) {
                RouterRegistry.routeUrl(contextRef.get(), url, shareUrl);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        //拦截淘宝链接
        if (UriSchemes.isTaobaoLink(url)) {
            // The link is consumed even when the package checked by isAppInstalled is missing, so
            // the WebView does not load the custom scheme itself.
            if (contextRef != null && contextRef.get() != null) {
                if (AppInstallUtils.isAppInstalled(
                        contextRef.get(), "com.taobao.taobao")) {
                    DMGT.openUriViewNewTask(contextRef.get(), url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        if (UriSchemes.isTmallLink(url)) {
            if (contextRef != null && contextRef.get() != null) {
                if (AppInstallUtils.isAppInstalled(
                        contextRef.get(), "com.taobao.taobao")) {
                    DMGT.openUriViewNewTask(contextRef.get(), url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // If opening the link throws, the exception is printed and the URL falls through to super.
        if (UriSchemes.isAlipayUri(uri)) {
            if (contextRef != null && contextRef.get() != null) {
                try {
                    DMGT.openUriViewNewTask(contextRef.get(), url);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returning null lets the WebView fetch every resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                // The listener gets onLoadStarted before onUrlChanged.
                webViewCallback.onLoadStarted();
                webViewCallback.onUrlChanged(url);

                if (webViewCallback instanceof HomeWebViewCallback) {
                    handleHomePageProtocol(url);
                }
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Only hierarchical URIs are read, because getQueryParameter throws on opaque ones. For
     * example, a URL ending in ?back=homepage (in any letter case) shows the back icon, while any
     * other or missing value hides it. Any throwable is swallowed so page handling goes on.
     */
    private void handleHomePageProtocol(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) {
                return;
            }

            String back = uri.getQueryParameter("back");
            if ("homepage".equalsIgnoreCase(back)) {
                ((HomeWebViewCallback) listenerRef.get()).onHomepageBackState(true);
            } else {
                ((HomeWebViewCallback) listenerRef.get()).onHomepageBackState(false);
            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLogger.debug("onPageFinished>>url" + url + "\n view.canGoBack()=" + view.canGoBack() + " view.canGoBackOrForward(1)=" + view.canGoBackOrForward(1));
        super.onPageFinished(view, url);
        // Runs after super and reads three ik_share_* elements. If the page lacks one of them or
        // the bliveJs object, the script fails inside the page and no share data is reported.
        view.loadUrl("javascript:window.bliveJs.getShareData(document.getElementById('ik_share_title').innerText, document.getElementById('ik_share_img').innerText, document.getElementById('ik_share_url').innerText);");
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                webViewCallback.onLoadFinished();
                webViewCallback.onUrlChanged(url);
                // canGoBack is read after the load has finished, so it includes this page's
                // history entry.
                webViewCallback.onCanGoBackChanged(view.canGoBack());

                if (webViewCallback instanceof HomeWebViewCallback) {
                    handleHomePageProtocol(url);
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String
            description, String failingUrl) {
        // Errors reach the listener only as onLoadFinished; no error code or description is passed
        // on.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                webViewCallback.onLoadFinished();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (handler == null) {
            return;
        }
        // For pages whose URL starts with the H5_HOST or Kefu_HOST host, while DomainManager
        // reports its domains available, super handles the error, and by default that cancels the
        // load. All other pages get a dialog that proceeds or cancels.
        if (DomainManager.getInstance().domainAvailable()) {
            if (view.getUrl().startsWith(UrlHostResolver.AppConfig.getHost("H5_HOST")) ||
                    view.getUrl().startsWith(UrlHostResolver.AppConfig.getHost("Kefu_HOST"))) {
                super.onReceivedSslError(view, handler, error);
                return;
            }
        }
        try {
            IkAlertDialog.Builder builder = new IkAlertDialog.Builder(view.getContext());
            builder.setMessage("是否继续访问");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            builder.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the next history update clear the back stack, once.
     */
    @SuppressWarnings("unused")
    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // The history is cleared after super records the new entry, so clearHistory leaves the
        // page just visited as the start of the history.
        if (needClearHistory) {
            needClearHistory = false;
            view.clearHistory();
        }

    }
}
