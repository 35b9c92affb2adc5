/*
 * Shows a web page in a bottom-sheet panel sized to a fraction of the screen, with a title bar
 * above a container that holds a web view. createDialog wires the panel into the dialog: the URL
 * loads only once the sheet is shown, dismissing destroys the web view, and the back key steps
 * through web history first. Page callbacks and JavaScript bridge callbacks are routed to the
 * title bar, the gift wall listener, a share dialog, or the close listener, which createDialog
 * points at the dialog's cancel. releaseWebView nulls the web view, so a later setData builds a
 * fresh one.
 */
package com.quavatro.cyvozo.business.audio.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galleza.common.ui.dialog.IkBottomSheetDialog;
import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.common.widget.webkit.InkeWebChromeClient;
import com.quavatro.cyvozo.common.widget.webkit.InkeWebViewClient;
import com.quavatro.cyvozo.common.widget.webkit.WebViewCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptActionBarModel;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.webkit.share.UrlShareDialog;
import com.quavatro.cyvozo.webkit.share.sharing.ShareModel;

import java.lang.ref.WeakReference;

public class CampaignPanelView extends LinearLayout {


    /**
     * Because the close listener is the dialog's cancel, a JavaScript close, the title bar close
     * button and a back press at the first history entry all cancel this dialog. The caller still
     * has to show it.
     */
    public static IkBottomSheetDialog createDialog(Context context, String url, OpenGiftWallListener listener) {
        IkBottomSheetDialog dialog = new IkBottomSheetDialog(context);
        CampaignPanelView view = new CampaignPanelView(context);
        view.setOpenGiftWallListener(listener);
        view.setOnJsClose(dialog::cancel);

        // initView already created a web view, so the first load reuses it; if the view was
        // released before this runs, setData creates a new one.
        dialog.setOnBottomSheetShowListener(() -> bindData(url, view));
        dialog.setOnDismissListener(di -> onDialogDismiss(view, di));
        dialog.setOnKeyListener((di, code, ke) -> onDialogKey(view, di, code, ke));
        dialog.setContentView(view);

        return dialog;
    }

    private static void bindData(String url, CampaignPanelView view) {
        view.setData(new WebKitParam(url, true));
    }

    private static void onDialogDismiss(CampaignPanelView view, DialogInterface dialogInterface) {
        view.releaseWebView();
    }

    /**
     * Only the release of the back key is handled. It returns true when the web view stepped back
     * in its history; otherwise, and for every key-down, it returns false and leaves the key to
     * the dialog's default handling.
     */
    private static boolean onDialogKey(CampaignPanelView view, DialogInterface di, int keyCode, KeyEvent ke) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ke.getAction() == KeyEvent.ACTION_UP) {
            return view.goBack();
        }
        return false;
    }

    private ActionTitleBar titleBar;
    private FrameLayout webContainer;
    private InKeWebView webView;
    /**
     * Held weakly and read by resetWebView to build the web clients; if the context has been
     * collected, no clients or bridge listener get attached.
     */
    private WeakReference<Context> contextRef;
    private InkeWebChromeClient chromeClient;
    private OpenGiftWallListener mOpenGiftWallListener = null;
    /**
     * 礼物面板显示回调
     */
    public interface OpenGiftWallListener {
        void onOpenGiftWall(int openType);
    }

    private JsCloseListener mOnJsClose = null;
    public interface JsCloseListener {
        void onClose();
    }

    /**
     * 标题栏高度
     */
    private int titleBarHeight = 100;

    /**
     * On each new title, the close button is enabled only when the web view has history to go back
     * to, so it appears once the user has navigated past the first page.
     */
    private WebViewCallback webViewCallback = new EmptyWebViewListener() {
        @Override
        public void onTitleReceived(String title) {
            titleBar.setTitle(title);
            if (webView.canGoBack()) {
                titleBar.setCloseEnable(true);
            } else {
                titleBar.setCloseEnable(false);
            }
        }

        @Override
        public void onWindowClose() {
        }
    };

    /**
     * Receives calls from the page through the JavaScript bridge. The super calls reach
     * EmptyBridgeListener's empty bodies.
     */
    private EmptyBridgeListener bridgeListener = new EmptyBridgeListener() {

        @Override
        public void onClosed() {
            super.onClosed();
            if (mOnJsClose != null) {
                mOnJsClose.onClose();
            }
        }

        @Override
        public void onActionBarModel(InkeJavaScriptActionBarModel model) {
            if (model != null && model.data != null && titleBar != null) {
                // Mode 0 shows the title bar and mode 1 hides it. The padding below keeps the page
                // from sitting under a visible bar and lets it fill the panel when the bar is
                // hidden.
                titleBar.setDisplayMode(model.data.show ? 0 : 1);

                if (model.data.show) {
                    webContainer.setPadding(0, titleBarHeight, 0, 0);
                } else {
                    webContainer.setPadding(0, 0, 0, 0);
                }
            }
        }

        @Override
        public void onBridgeAction(BridgeActionModel h) {
            titleBar.setRightAction(h);
        }

        @Override
        public void onResultCode(int i) {
            if (mOpenGiftWallListener != null) {
                mOpenGiftWallListener.onOpenGiftWall(i);
            }
        }

        @Override
        public void onBridgeModel(BridgeModel i) {
            super.onBridgeModel(i);
            // Copies each share field from the bridge payload into a ShareModel for the share
            // dialog.
            ShareModel shareModel = new ShareModel();
            shareModel.title = i.data.title;
            shareModel.imageUrl = i.data.imageUrl;
            shareModel.targetUrl = i.data.targetUrl;
            shareModel.content = i.data.content;
            shareModel.picUrls = i.data.picUrls;
            shareModel.shareType = i.data.shareType;
            shareModel.shareItems = i.data.shareItems;
            showShareDialog(shareModel);
        }
    };

    private UrlShareDialog shareDialog = null;



    public CampaignPanelView(Context context) {
        this(context, null);
    }

    public CampaignPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Tears down everything the view owns when it leaves the window: the gift listener is cleared,
     * an open share dialog is cancelled, and the web view is destroyed. After a dialog dismiss,
     * releaseWebView finds the field already null and does nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        mOpenGiftWallListener = null;
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
        releaseWebView();
        super.onDetachedFromWindow();
    }

    public void setOpenGiftWallListener(OpenGiftWallListener listener) {
        mOpenGiftWallListener = listener;
    }

    public void setOnJsClose(JsCloseListener listener) {
        mOnJsClose = listener;
    }


    public void setData(WebKitParam param) {
        if (param == null) {
            return;
        }
        param.getTitle();
        String url = param.getUrl();
        // The web view is null after releaseWebView, so a new one is built, added to fill the
        // container and given fresh clients before the load.
        if (webView == null) {
            webView = new InKeWebView(getContext());
            webView.setOverScrollMode(OVER_SCROLL_NEVER);
            webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            resetWebView();
        }
        webView.loadUrl(url);
    }

    /**
     * Inflates the panel layout into this view and sets the root height from computePanelHeight.
     * It wires the title bar buttons, then creates the first web view so that setData only has to
     * load a URL.
     */
    private void initView(Context context) {
        inflate(context, R.layout.audio_room_campaign_panel, this);

        // For example, on a screen density of 3 this gives 150 px of top padding.
        titleBarHeight = DensityUtil.dp2px(context, 50.0F);
        contextRef = new WeakReference<>(context);

        View viewRoot = findViewById(R.id.view_root);
        ViewGroup.LayoutParams params = viewRoot.getLayoutParams();
        params.height = computePanelHeight(context);
        viewRoot.setLayoutParams(params);

        titleBar = findViewById(R.id.action_title_bar);
        // Close always goes to the close listener. Back steps through web history and falls
        // through to the close listener when there is none. More forwards the tap to the page.
        titleBar.setActionCallback(new ActionTitleBar.ActionCallback() {

            @Override
            public void onClose() {
                if (mOnJsClose != null) {
                    mOnJsClose.onClose();
                }
            }

            @Override
            public void onBack() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else if (webView != null && !webView.canGoBack()) {
                    if (mOnJsClose != null) {
                        mOnJsClose.onClose();
                    }
                }
            }

            @Override
            public void onMore() {
                if (webView != null){
                    // Calls the page's sendInkeJsInfo function with a JSON string whose action is
                    // onTitleRightButtonClick. Nothing happens if the page does not define that
                    // function.
                    webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"" + "onTitleRightButtonClick" + "\"}')");
                }
            }
        });


        webContainer = findViewById(R.id.webContainer);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new InKeWebView(context);
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webContainer.addView(webView, layoutParams);

        resetWebView();
    }


    /**
     * Clears the web view's content and history, then attaches new web and chrome clients that
     * share webViewCallback, along with the bridge listener. This must run after contextRef is
     * set, otherwise the clients are skipped.
     */
    private void resetWebView() {
        if (webView != null) {
            webView.clearView();
            webView.clearHistory();
            webView.removeAllViews();
            if (contextRef != null && contextRef.get() != null) {
                Context context = contextRef.get();
                webView.setWebViewClient(new InkeWebViewClient(context, webViewCallback, ""));
                chromeClient = new InkeWebChromeClient(context, webViewCallback);
                webView.setWebChromeClient(chromeClient);
                webView.setJsListener(bridgeListener);
            }
        }
    }

    /**
     * Loads a blank page and clears focus, form data, history and other state, then pauses and
     * destroys the web view. It then removes the view from the container and nulls the field, so a
     * second call does nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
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
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView = null;
        }
    }

    /**
     * Returns true only when a history step was taken, which tells the dialog's key listener that
     * the back press was consumed.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * webset panel高
     */
    private int computePanelHeight(Context context) {
        float heightScale = 0.767f;
        int screenHeight = DensityUtils.getScreenHeight(context);
        // The result is truncated toward zero; for example, a 2000 px tall screen gives 2000 ×
        // 0.767 = 1534 px.
        return (int) (screenHeight * heightScale);
    }

    /**
     * show share dialog
     */
    private void showShareDialog(ShareModel model) {
        if (model != null) {
            try {
                // The cast requires the view's context to be an Activity. Any exception here, a
                // failed cast included, is caught and printed, and no share dialog appears.
                shareDialog = new UrlShareDialog((Activity) getContext());
                shareDialog.setShareItem(model);
                shareDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
