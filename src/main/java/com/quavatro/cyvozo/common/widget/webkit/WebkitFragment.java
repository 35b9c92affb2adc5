/*
 * Hosts a WebView page inside a lazily built fragment and bridges it with native features. The URL
 * and source travel through arguments from newInstance to onCreate. onCreateViewLazy then builds
 * the WebView and its clients and registers EventBus and EventManager listeners, which
 * onDestroyViewLazy undoes before tearing the view down. Native results such as payment, phone
 * binding, auth, login and sharing reach the page as loaded "javascript:sendInkeJsInfo(...)" URLs.
 * Page requests arrive through the bridge and home-page callback methods and are forwarded to the
 * host's WebActionBarCallback. The shared needFinish flag is set by the page and decides whether
 * asking the host to close should also end the screen.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galleza.android.wallet.RechargeObserver;
import com.galleza.android.wallet.WalletManager;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.galleza.common.ui.fragment.LazyFragment;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.commercial.gain.model.UploadAuthResultEvent;
import com.quavatro.cyvozo.business.commercial.pay.AlipayUtils;
import com.quavatro.cyvozo.business.login.event.PhoneBindResultEvent;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.util.UrlHostChecker;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptActionBarModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondsModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxCertificationModel;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultModel;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultWXCertificationModel;
import com.quavatro.cyvozo.common.widget.webkit.model.JSResultZMModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.BundleEntry;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.HeaderHolder;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.tencent.TencentShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.user.UserListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.webkit.share.UrlShareDialog;
import com.quavatro.cyvozo.webkit.share.sharing.ShareModel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import rx.functions.Func0;

/**
 * The fragment is passed to the WebView as its download and JS listener and to both web clients,
 * so these interface methods are the entry points for page events.
 */
public class WebkitFragment extends LazyFragment implements DownloadListener, JsBridgeCallback, HomeWebViewCallback {

    /**
     * Read from arguments in onCreate and loaded once in initWebView.
     */
    private String targetUrl;
    /**
     * Given to the web client and compared against "new_user_guide" in onWindowClose.
     */
    private String sourceFrom;

    private FrameLayout webParent = null;
    private InKeWebView webView = null;
    private InkeWebViewClient webClient;
    private InkeWebChromeClient chromeClient;
    private ProgressBar progressBar = null;

    /**
     * Holds the most recently shown dialog; sendShareResult reads its share type, so results
     * always refer to the newest dialog.
     */
    private UrlShareDialog shareDialog = null;

    // 是否禁止长按
    private boolean disableLongClick = false;
    // 是否关闭，且该界面返回后不再恢复
    private boolean needFinish = false;

    // 外界回显监听器（更新标题和back事件监听）
    private WebActionBarCallback callback = null;

    /**
     * The argument keys here must match the ones read in onCreate.
     */
    public static WebkitFragment newInstance(String url, String sourceFrom) {
        WebkitFragment fragment = new WebkitFragment();

        Bundle args = new Bundle();
        args.putString("target_url", url);
        args.putString("source_from", sourceFrom);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments both fields stay null.
        if (args != null) {
            this.targetUrl = args.getString("target_url");
            this.sourceFrom = args.getString("source_from");
        }
    }

    @Override
    protected void onCreateViewLazy(final Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(com.quavatro.cyvozo.R.layout.fragment_webkit);

        webParent = (FrameLayout) getContentView().findViewById(com.quavatro.cyvozo.R.id.web_parent);
        progressBar = (ProgressBar) getContentView().findViewById(com.quavatro.cyvozo.R.id.load_progress);
        // A max of 100 lets page-load percentages from the chrome client be used directly.
        progressBar.setMax(100);

        // The WebView is created before the listeners are registered, so events delivered after
        // registration find it in place.
        initWebView();

        registerListeners();
    }

    @Override
    protected void onDestroyViewLazy() {
        unregisterListeners();
        destroyWebView();
        super.onDestroyViewLazy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These request codes are passed to the Tencent SDK together with shareListener, which is
        // how its onComplete, onCancel and onError callbacks get invoked.
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, shareListener);
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
        // A successful result for request code 1 reloads the current page.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            webView.reload();
        }

        // Every result also goes to the chrome client, which may have started the activity itself.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initWebView() {
        webView = new InKeWebView(getContext());
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!disableLongClick) {
            webView.setLongClickable(true);
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            webView.setOnLongClickListener(v -> onLongClick(v));
        }
        webView.setJsListener(this);

        // Both clients receive this fragment as their callback, which routes load, title, progress
        // and bridge events back here.
        webClient = new InkeWebViewClient(getActivity(), this, sourceFrom);
        webView.setWebViewClient(webClient);

        chromeClient = new InkeWebChromeClient(getActivity(), this);
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParent.addView(webView, layoutParams);

        loadUrl(targetUrl);

        // When a recharge succeeds, a payResult message with status 1 is pushed to the page, but
        // only while a WebView exists.
        WalletManager.getInstance().getRechargeResult().observe(this, new RechargeObserver() {
            @Override
            public void onRechargeSuccess() {
                if (webView != null) {
                    webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"payResult\",\"data\":{\"status\":1}}')");
                }
            }
        });
    }

    /**
     * Only a non-empty URL is rebuilt through RequestParams. A whitelisted host also gets the
     * status-bar height in dp appended as statusBarHeight, for example a 72 px bar at density 3
     * adds 24. Empty or null URLs are passed through unchanged.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            final RequestParams requestParams = new RequestParams(url, false);
            int statusBarHeight =
                    DensityUtils.px2dp(
                            (float) StatusBarUtils.getStatusBarHeight(getContext()));
            if (UrlHostChecker.isWhitelisted(url)) {
                requestParams.addParam("statusBarHeight", statusBarHeight);
            }
            url = requestParams.buildUrl();
        }
        AppLogger.info("WebkitFragment, load url ===>>> " + url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            // Loading a blank page first stops the current page before its state is cleared,
            // paused and destroyed.
            webView.loadUrl("about:blank");
            webView.clearAnimation();
            webView.clearChildFocus(webView);
            webView.clearDisappearingChildren();
            webView.clearFocus();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearView();
            webView.onPause();
            webView.destroy();

            // The destroyed view is then detached from its container.
            if (webParent != null) {
                webParent.removeView(webView);
            }
        }
    }

    private static boolean onLongClick(View v) {
        return true;
    }

    public void setCallback(WebActionBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by the host on back. It steps back through page history first, and only when none is
     * left does it ask the host to close, passing the page-set needFinish flag.
     */
    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            notifyFinish(needFinish);
        }
    }

    /**
     * The fragment never closes itself; closing is entirely the host callback's decision, and
     * nothing happens if no callback is set.
     */
    private void notifyFinish(boolean isFinish) {
        if (callback != null) {
            callback.onFinish(isFinish);
        }
    }

    private void registerListeners() {
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // An existing listener is reused; otherwise a new one is created and registered under
        // event id 50000.
        if (networkListener == null) {
            networkListener = new StatusListener();
        }
        EventManager.getInstance().register(50000, networkListener);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().unregister(50000, networkListener);
        // Clearing the field makes the next registerListeners create a fresh listener.
        networkListener = null;
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. Only the "get_weixin_code"
     * key is handled, and the auth code from the extras reaches the page as bindWeChatResult only
     * when the current page's host is whitelisted.
     */
    public void onEventMainThread(BundleEntry event) {
        if (event == null) {
            return;
        }

        if (event.key.equals("get_weixin_code")) {
            String code = "";
            if (event.extras != null && webView != null && webView.getUrl() != null
                    && UrlHostChecker.isWhitelisted(webView.getUrl())) {
                code = event.extras.getString("_wxapi_sendauth_resp_token");
                JSResultWXCertificationModel resultModel = new JSResultWXCertificationModel();
                resultModel.action = "bindWeChatResult";
                resultModel.data = new JSResultWXCertificationModel.JSResultData();
                resultModel.data.code = code;
                String json = SafeJsonUtils.toJson(resultModel);
                String javascript = "javascript:sendInkeJsInfo(" + json + ")";
                webView.loadUrl(javascript);
            }
        }
    }

    /**
     * Checks run in order. A specific external guide page, or any URL starting with a domain from
     * the template manager's ignore list, makes the fragment ask the host to close. A
     * non-whitelisted page is ignored. Otherwise the received headers are sent to the page as the
     * "zmxy" action.
     */
    public void onEventMainThread(HeaderHolder holder) {
            if(webView != null && webView.getUrl() != null){
               if (webView.getUrl().startsWith("https://zmcustprod.zmxy.com.cn/certify/guide")) {
                   notifyFinish(needFinish);
                   return;
               }
               Log.e("WebkitFragment", webView.getUrl());
               ArrayList<String> domains = TemplateManager.getInstance().getIgnoreWebDomains();
               if (!CollectionUtils.isEmpty(domains)) {
                   for (String domain : domains) {
                       // Empty entries are skipped because startsWith("") is true for every URL
                       // and would close every page.
                       if (!TextUtils.isEmpty(domain) && webView.getUrl().startsWith(domain)) {
                           notifyFinish(needFinish);
                           AppLogger.error("WebkitFragment", "onPageFinish---domain:" + domain);
                           return;
                       }
                   }
               }

               if (!UrlHostChecker.isWhitelisted(webView.getUrl())) {
                   return;
               }

               JSResultZMModel resultModel = new JSResultZMModel();
               resultModel.action = "zmxy";
               resultModel.data = holder.headers;
               String json = SafeJsonUtils.toJson(resultModel);
               String javascript = "javascript:sendInkeJsInfo(" + json + ")";
               AppLogger.error("WebkitFragment", javascript);
               webView.loadUrl(javascript);
            }
    }

    /**
     * Forwards the bind status and message to the page as bindPhoneResult.
     */
    public void onEventMainThread(PhoneBindResultEvent event) {
        JSResultModel resultModel = new JSResultModel();
        resultModel.action = "bindPhoneResult";
        resultModel.data = new JSResultModel.JSResultData();
        resultModel.data.code = event.status;
        resultModel.data.message = event.msg;
        String json = SafeJsonUtils.toJson(resultModel);
        String javascript = "javascript:sendInkeJsInfo(" + json + ")";
        if (webView != null) {
            webView.loadUrl(javascript);
        }
    }

    /**
     * Forwards the upload auth code and message to the page as idcertificationResult.
     */
    public void onEventMainThread(UploadAuthResultEvent event) {
        JSResultModel resultModel = new JSResultModel();
        resultModel.action = "idcertificationResult";
        resultModel.data = new JSResultModel.JSResultData();
        resultModel.data.code = event.code;
        resultModel.data.message = event.message;
        String json = SafeJsonUtils.toJson(resultModel);
        String javascript = "javascript:sendInkeJsInfo(" + json + ")";
        if (webView != null) {
            webView.loadUrl(javascript);
        }
    }

    @Override
    public void onBridgeAction(BridgeActionModel model) {
        if (model != null && callback != null) {
            // Type 0 shows the right button with the page's text; type 1 shows it with the third
            // flag false and empty text; any other type hides it.
            if (model.data.type == 0) {
                callback.setRightButton(webView, true, true, model.data.text);
            } else if (model.data.type == 1) {
                callback.setRightButton(webView, true, false, "");
            } else {
                callback.setRightButton(webView, false, false, "");
            }
        }
    }

    /**
     * Copies the page's share fields into a ShareModel and opens the share dialog; the outcome is
     * later reported back through sendShareResult.
     */
    @Override
    public void onBridgeModel(BridgeModel inkeJsShareModel) {
        ShareModel shareModel = new ShareModel();
        shareModel.title = inkeJsShareModel.data.title;
        shareModel.imageUrl = inkeJsShareModel.data.imageUrl;
        shareModel.targetUrl = inkeJsShareModel.data.url;
        shareModel.content = inkeJsShareModel.data.content;
        shareModel.picUrls = inkeJsShareModel.data.picUrls;
        shareModel.shareType = inkeJsShareModel.data.shareType;
        shareModel.shareItems = inkeJsShareModel.data.shareItems;
        showShareDialog(getActivity(), shareModel);
    }

    @Override
    public void onClosed() {
        notifyFinish(needFinish);
    }

    /**
     * Starts login, then snapshots the current "uid=..." and "sid=..." strings. On the first state
     * change that leaves a non-guest user, the decoded page URL has those strings and "isLogin=0"
     * replaced with fresh values. For example "?uid=0&sid=a&isLogin=0" becomes
     * "?uid=123&sid=b&isLogin=1". The history clear is flagged, the URL is reloaded and the
     * listener removes itself.
     */
    @Override
    public void onLoginModel(final InkeJsLoginModel model) {
        ServiceCenter.get(LoginCallback.class).loginWithAccount(ContextUtils.getAppContext(), "WEB");

        final String uid = userIdParam.call();
        final String sid = sessionParam.call();
        UserListener userListener = new UserListener() {
            @Override
            public void onUserStateChanged() {
                super.onUserStateChanged();
                if (UserManager.getInstance().isGuest()) {
                    return;
                }
                WebKitParam webKitParam = new WebKitParam(null);
                String url = model.data.url;
                try {
                    // If decoding fails, the URL is kept as received.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String uidNew = userIdParam.call();
                final String sidNew = sessionParam.call();
                final String loginResult = loginStateParam.call();
                url = url.replace(uid, uidNew).replace(sid, sidNew).replace("isLogin=0", loginResult);
                webKitParam.setUrl(url);
                if (webClient != null) {
                    webClient.setNeedClearHistory(true);
                }
                loadUrl(url);
                UserManager.getInstance().removeListener(this);
            }
        };
        UserManager.getInstance().addListener(userListener);

    }

    /**
     * These read UserManager at call time, so the same functions yield the pre-login values in
     * onLoginModel and the post-login values inside its listener.
     */
    Func0<String> userIdParam = new Func0<String>() {
        @Override
        public String call() {
            return "uid=" + UserManager.getInstance().getUid();
        }
    };
    Func0<String> sessionParam = new Func0<String>() {
        @Override
        public String call() {
            return "sid=" + UserManager.getInstance().getSession();
        }
    };
    Func0<String> loginStateParam = new Func0<String>() {
        @Override
        public String call() {
            return "isLogin=1";
        }
    };

    @Override
    public void onReset() {
        // Reports 1 or 0 depending on AlipayUtils.isAlipayInstalled.
        final String javascript = "javascript:sendInkeJsInfo('{\"action\":\"isAlipayInstalled\",\"data\":{\"code\":" + (AlipayUtils.isAlipayInstalled() ? 1 : 0) + "}}')";
        webView.loadUrl(javascript);
    }

    @Override
    public void onSetTitle(SetTitleModel model) {
        if (callback != null && model != null && model.data != null) {
            callback.onTitleChange(webView, model.data.title);
        }
    }

    @Override
    public void onRedeemDiamonds(RedeemDiamondsModel redeemDiamondsModel) {
        if (redeemDiamondsModel == null || redeemDiamondsModel.data == null) {
            return;
        }

        // Only a successful redemption acts: it refreshes the wallet, shows a toast and asks the
        // host to close; failure is silent.
        if (redeemDiamondsModel.data.isSuccess()) {
            WalletManager.getInstance().refresh();
            ToastUtils.show("兑换成功");
            notifyFinish(needFinish);
        }
    }

    @Override
    public void onWxCertification(WxCertificationModel wxCertificationModel) {
        final WXAccount wxAccount = WXAccount.getInstance(getContext());
        // If the app is missing and a context exists, a confirm dialog offers the store page.
        // Otherwise, and also when the context is null, login starts.
        if (!wxAccount.isWxInstalled() && getContext() != null) {
            new IkAlertDialog.Builder(getContext())
                    .setMessage("您还未安装微信，是否马上下载？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onInstallConfirmed(dialog, which);
                        }
                    }).show();
        } else {
            wxAccount.login();
        }
    }

    private void onInstallConfirmed(DialogInterface dialog, int which) {
        openWeChatMarket();
    }

    @Override
    public void onActionBarModel(InkeJavaScriptActionBarModel model) {
        if (model != null && model.data != null && callback != null) {
            callback.setActionBarEnable(model.data.show, model.data.darkStatus);
        }
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onLoadFinished() {
        // The bar hides once loading finishes and reappears on the next load start.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
        // The animated setProgress(int, boolean) overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(10, true);
        } else {
            progressBar.setProgress(10);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        if (callback != null) {
            callback.onTitleChange(webView, title);
        }
    }

    @Override
    public void onWindowClose() {
        // A page opened from the new-user guide always asks for a full close, even when needFinish
        // is false.
        final boolean needFinishGuideUrl = TextUtils.equals(sourceFrom, "new_user_guide");
        notifyFinish(needFinish || needFinishGuideUrl);
    }

    @Override
    public void onProgress(int progress) {
        // Values of 10 or less are ignored so the bar never drops below the 10 set in
        // onLoadStarted. For example, 5 is skipped and 60 is shown.
        if (progress > 10) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onCanGoBackChanged(boolean isFinishShowing) {
        if (callback != null) {
            // Forwards the page's flag to the host's close-button state.
            callback.onCloseButtonEnable(isFinishShowing);
        }
    }

    @Override
    public void onHomeNavigate() {
        if (callback != null) {
            callback.setRightButton(webView, false, false, null);
        }
    }

    /**
     * Stores the page's choice; handleBack, onClosed, onRedeemDiamonds, the header handler and
     * onWindowClose all pass it to the host.
     */
    @Override
    public void onHomepageBackState(boolean needFinish) {
        this.needFinish = needFinish;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Downloads are handed to any activity that can browse the URL; with none installed, the
        // error is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*************************** 微信 **************************/

    private void openWeChatMarket() {
        try {
            // Opens the app's store listing in a new task; if no store handles the URI, the error
            // is only logged.
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*************************** 分享 **************************/

    private void showShareDialog(Activity context, ShareModel item) {
        // A detached fragment has no activity, so nothing is shown. Otherwise shareDialog is
        // replaced even when item is null, and show failures are swallowed.
        if (context == null) {
            return;
        }
        shareDialog = new UrlShareDialog(context);
        if (item != null) {
            shareDialog.setShareItem(item);
            try {
                shareDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 把分享结果通知给网页：1 QQ，2 QQ空间，3 微信，4 朋友圈
    private void sendShareResult(boolean success) {
        // Share types other than 1 to 4 leave javascript null, so nothing is sent. For example, a
        // success with type 2 sends result 1 with platform "qzone".
        if (webView == null || shareDialog == null) {
            return;
        }
        String javascript = null;
        if (success) {
            switch (shareDialog.getShareType()) {
                case 1:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"qq\"}}')";
                    break;
                case 2:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"qzone\"}}')";
                    break;
                case 3:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"wechat\"}}')";
                    break;
                case 4:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":1,\"platform\":\"moments\"}}')";
                    break;
            }
        } else {
            switch (shareDialog.getShareType()) {
                case 1:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"qq\"}}')";
                    break;
                case 2:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"qzone\"}}')";
                    break;
                case 3:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"wechat\"}}')";
                    break;
                case 4:
                    javascript = "javascript:sendInkeJsInfo('{\"action\":\"shareUrl\",\"data\":{\"result\":0,\"platform\":\"moments\"}}')";
                    break;
            }
        }
        if (!TextUtils.isEmpty(javascript)) {
            webView.loadUrl(javascript);
        }
    }

    /**
     * Receives Tencent SDK share callbacks; each one reports to the page first, then toasts only
     * when TencentShareHelper's shareType is 0 or 1.
     */
    private IUiListener shareListener = new IUiListener() {
        // Used to drop repeated success toasts: completions at t=1000 ms and t=1200 ms toast once.
        // The page is still notified twice because sendShareResult runs before this check.
        private long lastCompleteTime = -1L;

        @Override
        public void onCancel() {
            sendShareResult(false);

            if (TencentShareHelper.getInstance().shareType == 0 ||
                    TencentShareHelper.getInstance().shareType == 1) {
                ToastUtils.show(ContextUtils.getString(R.string.share_cancel));
            }
        }

        @Override
        public void onComplete(Object response) {
            sendShareResult(true);

            long now = System.currentTimeMillis();
            if (-1 != lastCompleteTime && now - lastCompleteTime < 300) {
                return;
            }
            lastCompleteTime = System.currentTimeMillis();

            if (TencentShareHelper.getInstance().shareType == 0 ||
                    TencentShareHelper.getInstance().shareType == 1) {
                ToastUtils.show(ContextUtils.getString(R.string.share_success));
            }
        }

        @Override
        public void onError(UiError e) {
            sendShareResult(false);

            if (TencentShareHelper.getInstance().shareType == 0 ||
                    TencentShareHelper.getInstance().shareType == 1) {
                ToastUtils.show(ContextUtils.getString(R.string.share_failure));
            }
        }
    };

    /**
     * Created by registerListeners, registered with EventManager under id 50000 and reset to null
     * on unregister.
     */
    StatusListener networkListener = null;

    /**
     * Maps EventManager message ids to share results: 1 reports success; -5, -3, -1, 2, 3 and 4
     * report failure; any other id is ignored.
     */
    private class StatusListener implements EventListener {

        @Override
        public void onEvent(int eventID, int msgId, int arg2, Object source) {
            switch (msgId) {
                case -5:
                case -3:
                case -1:
                    sendShareResult(false);
                    break;

                case 1:
                    sendShareResult(true);
                    break;

                case 2:
                    sendShareResult(false);
                    break;

                case 3:
                    sendShareResult(false);
                    break;

                case 4:
                    sendShareResult(false);
                    break;
            }
        }

    }

}
