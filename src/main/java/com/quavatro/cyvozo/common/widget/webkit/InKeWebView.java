/*
 * Configures a WebView for in-app pages: JavaScript on, caching off, file and content access off,
 * mixed content blocked, DOM storage and databases on, and the client version appended to the user
 * agent. It registers InKeJavaScript under the name "bliveJs" so pages can call its annotated
 * methods. All three constructors wrap the Context first and then run initSettings. setJsListener
 * forwards the listener to the bridge. setOverScrollMode tolerates failures to load the system
 * WebView provider.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galleza.common.ui.util.Reflect;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

public class InKeWebView extends WebView {
    private JsBridgeCallback jsListener;
    private InKeJavaScript jsBridge;

    public InKeWebView(Context context) {
        // wrapContext runs before the WebView is built because its result is the argument to
        // super.
        super(wrapContext(context));
        initSettings();
    }

    public InKeWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        initSettings();
    }

    public InKeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContext(context), attrs, defStyle);
        initSettings();
    }

    private void initSettings() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setMapTrackballToArrowKeys(false);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge receives the Context the WebView was built with, which is the wrapped one.
        this.jsBridge = new InKeJavaScript(this, this.getContext());
        // Page script reaches the bridge as window.bliveJs; only methods marked
        // @JavascriptInterface are callable.
        addJavascriptInterface(this.jsBridge, "bliveJs");
        // One space separates the default user agent from the client version suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " " + ChannelConfig.getClientVersion());
        PackageManager pm = getContext().getPackageManager();
        boolean setDisplayZoomCtrls;
        // Devices with multitouch can pinch to zoom, so the on-screen zoom buttons are shown only
        // on devices without it.
        if(pm.hasSystemFeature (PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) || pm.hasSystemFeature (PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT)) {
            setDisplayZoomCtrls = false;
        }else {
            setDisplayZoomCtrls = true;
        }
        settings.setDisplayZoomControls(setDisplayZoomCtrls);

        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(12);
        settings.setTextZoom(100);
        settings.setBlockNetworkImage(false);
        settings.setNeedInitialFocus(false);
        settings.setEnableSmoothTransition(true);
        settings.setAllowContentAccess(false);

        // 支持HTML本地存储技术 ( HTML5 Web Storage ).
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // 使页面自适应屏幕的宽度.
        settings.setUseWideViewPort(true);

        // 禁止webview访问本地文件.
        settings.setAllowFileAccess(false);

        // 兼容一些设置
        applyCompatSettings(settings);

        // 1024 * 1024 * 50 = 52,428,800 bytes. The app cache and databases share the private
        // "databases" directory (mode 0).
        settings.setAppCacheMaxSize(1024L * 1024L * 50L);  // 50M
        settings.setAppCachePath(getContext().getDir("databases", 0).getPath());
        settings.setDatabasePath(getContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());
        // Only API 22 uses a software layer; a failure is printed and otherwise ignored.
        if (isApi22()) {
            try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void setJsListener(JsBridgeCallback listener) {
        this.jsListener = listener;
        // jsBridge is created in initSettings, so the listener reaches the bridge as soon as it is
        // set.
        if (jsBridge != null) {
            jsBridge.setJsListener(listener);
        }
    }

    /**
     * 对较早版本的系统进行兼容设置
     */
    public void applyCompatSettings(final WebSettings settings) {
        // Direct calls are gated by SDK level; an exception here returns before the reflective
        // calls below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 4.1
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 实现兼容地支持
        try {
            // Each reflective call has its own try, so one failing does not stop the others.
            Reflect.on(settings).call("setMixedContentMode", WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } catch (Exception e) { }
        try {
            Reflect.on(settings).call("setAllowUniversalAccessFromFileURLs", false);
        } catch (Exception e) { }
        try {
            Reflect.on(settings).call("setAllowFileAccessFromFileURLs", false);
        } catch (Exception e) { }
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            // 这几个异常是webview加载失败
            String errorsString = Log.getStackTraceString(e);
            // Only these three traces, which mean the WebView provider could not be loaded, are
            // logged and swallowed; any other error is rethrown.
            if (errorsString.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || errorsString.contains("java.lang.RuntimeException: Cannot load WebView")
                    || errorsString.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                AppLogger.log(e.getMessage());
            } else {
                throw e;
            }
        }
    }

    private static boolean isApi22() {
        return Build.VERSION.SDK_INT == 22;
    }

    public static Context wrapContext(Context baseContext){
        // Only API 21 and 22 (LOLLIPOP up to, not including, M) get a new Context built from an
        // empty Configuration; other versions use the given Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return baseContext.createConfigurationContext(new Configuration());
        }
        return baseContext;
    }
}
