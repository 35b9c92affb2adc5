/*
 * Hosts a WebkitFragment for the URL in a WebKitParam and drives a title bar that the fragment
 * controls through the WebActionBarCallback methods. Static openers build the launch Intent,
 * adding an isLogin query parameter for guest users. onCreate validates the parameters, places the
 * title bar below the status bar and installs the fragment. Back presses, the navigation button
 * and activity results go to the fragment while it is visible. The title bar is shown or hidden by
 * animating its top margin between statusBarHeight and -titleBarHeight, delayed so no animation
 * starts earlier than 300 ms after onStart.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.galleza.common.ui.display.DisplayUtil;
import com.galleza.common.ui.util.DensityUtils;
import com.galleza.common.ui.widget.IkTitleBar;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.launch.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;

@ActivityConfig(darkStatusBar = true, immersive = true)
public class InKeWebActivity extends CyvoZoBaseActivity implements WebActionBarCallback {

    private String from = "";
    private IkTitleBar titleBar;
    /**
     * Set from onTitleChange or setRightButton; used by the right button listener to reach the
     * page.
     */
    private WeakReference<WebView> webViewWeakReference;
    private Handler mHandler = new Handler();
    private boolean darkStatus = true;
    private WebkitFragment webkitFragment = null;

    private int statusBarHeight;
    private int titleBarHeight;

    public static void openLink(Context context, WebKitParam params) {
        if (UserManager.getInstance().isGuest()) {
            String url = params.getUrl();
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
            // This branch already requires a guest, so the value is "0" unless the user state
            // changes between the two calls.
            url += "isLogin=" + (UserManager.getInstance().isGuest() ? "0" : "1");
            realOpenLink(context, new WebKitParam(url));
        } else {
            realOpenLink(context, params);
        }
    }

    /**
     * Skips the guest isLogin parameter and passes the params through unchanged.
     */
    public static void openLinkNoLimit(Context context, WebKitParam params) {
        realOpenLink(context, params);
    }

    private static void realOpenLink(Context context, WebKitParam params) {
        // A null Context makes the call a silent no-op.
        if (context == null) {
            return;
        }
        Intent intentWeb = new Intent(context, InKeWebActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putSerializable("WEBKIT_PARAMS", params);
        intentWeb.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // Context.
        if (!(context instanceof Activity)) {
            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivity(context, intentWeb);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setProgressBarVisibility(false);
        setContentView(R.layout.activity_webview);

        KeyboardHeightAdjuster.attach(this);
        // Enter slides in from the right; finish() plays the matching slide-out.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);

        Log.e("CyvozoLauncher", "InKeWebActivity-onCreate");

        Intent intent = getIntent();
        WebKitParam webParam = (WebKitParam)intent.getSerializableExtra("WEBKIT_PARAMS");
        // Missing params or an empty URL close the page at once. from keeps its initial "", so the
        // check in onDestroy still has a non-null string.
        if (webParam == null) {
            AppLogger.e("InKeWebActivity, web param is null, finish");
            finish();
            return;
        }
        from = webParam.getFrom();
        String url = webParam.getUrl();
        if (TextUtils.isEmpty(url)) {
            AppLogger.e("InKeWebActivity, web url is null, finish");
            finish();
            return;
        }
        titleBar = (IkTitleBar)findViewById(com.wellara.chorus.R.id.title_bar);
        titleBar.setNavListener(view -> {
            if (webkitFragment != null && webkitFragment.isVisible()) {
                webkitFragment.handleBack();
            }
        });

        // 45 dp title bar height in pixels, used as the fully hidden offset.
        titleBarHeight = DensityUtils.dp2px(45);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
        statusBarHeight = DisplayUtil.getStatusBarHeight((Context) this);
        // The Activity is immersive, so the top margin equal to the status bar height keeps the
        // bar below the status bar; it is also the end value of the show animation.
        layoutParams.topMargin = statusBarHeight;
        titleBar.setLayoutParams(layoutParams);

        webkitFragment = WebkitFragment.newInstance(url, from);
        webkitFragment.setCallback(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the transaction commit even if the Activity state has
        // already been saved.
        transaction.replace(R.id.web_container, webkitFragment, "WebkitFragment");
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("CyvozoLauncher", "InKeWebActivity-onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("CyvozoLauncher", "InKeWebActivity-onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as the image picker's request code 4 so the fragment can handle
        // them.
        if (webkitFragment != null && webkitFragment.isVisible()) {
            webkitFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        AppLogger.e("onBackPressed.......");
        // super is never called, so back only reaches the fragment; if it is not visible the key
        // does nothing, and closing happens through onFinish or finish.
        if (webkitFragment != null && webkitFragment.isVisible()) {
            webkitFragment.handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        AppLogger.e("onKeyDown.......");
        return super.onKeyDown(keyCode, event);
    }

    private long mPageStartTime;

    @Override
    protected void onStart() {
        AppLogger.e("onStart.......");
        Log.e("CyvozoLauncher", "InKeWebActivity-onStart");
        super.onStart();

        // Baseline for the 300 ms delay computed in setActionBarEnable.
        mPageStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        AppLogger.e("onDestroy.......");
        Log.e("CyvozoLauncher", "InKeWebActivity-onDestroy");
        // Pages opened with from "from_agree_privacy" do not notify DMGT of their destruction.
        if (!from.equalsIgnoreCase("from_agree_privacy")) {
            DMGT.onWebActivityDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every close path, including the bridge and the close
        // button, uses the slide-out animation.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void onFinish(boolean fromHomeAction) {
        // A home action opens the main page before this Activity closes.
        if (fromHomeAction) {
            DMGT.openMainPage(this, null);
        }
        finish();
    }

    public void onBack() {
    }

    @Override
    public void onTitleChange(WebView webView, String newTitle) {
        if (webView != null) {
            // A null WebView keeps the previously stored reference.
            this.webViewWeakReference = new WeakReference<>(webView);
        }
        titleBar.setTitle(newTitle);
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The WebView may already have been collected; the click is then ignored.
            if (webViewWeakReference.get() != null) {
                notifyTitleRightButtonClick(webViewWeakReference.get());
            }
        }
    };

    public void setNavigationVisible(boolean visible) {
        // Only hides the right button; passing true leaves it as it is.
        if (!visible) {
            titleBar.setRightButtonEnable(false);
        }
    }

    private ValueAnimator mHideAnimator = null;

    /**
     * The runnables are single fixed instances, so removeCallbacks can cancel a pending post of
     * either one.
     */
    private Runnable mHideTitleBarRunnable = () -> animateHide();

    private ValueAnimator mShowAnimator = null;

    private Runnable mShowTitleBarRunnable = () -> animateShow();

    @Override
    public void setActionBarEnable(boolean actionBarEnable, boolean darkStatus) {
        // Stored so the hide animation, which reads it when it ends, applies the latest requested
        // mode.
        this.darkStatus = darkStatus;
        if (actionBarEnable) {
            // Show path: pending posts are dropped and a running hide is cancelled; a show that is
            // already running is left to finish.
            mHandler.removeCallbacks(mHideTitleBarRunnable);
            mHandler.removeCallbacks(mShowTitleBarRunnable);
            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                mHideAnimator.cancel();
            }
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                return;
            }
            // Waits out the rest of 300 ms from onStart: called 120 ms after start gives 180 ms,
            // and 500 ms after start gives -200, clamped to 0.
            long delay = 300 - (System.currentTimeMillis() - mPageStartTime);
            if (delay < 0) {
                delay = 0;
            }
            mHandler.postDelayed(mShowTitleBarRunnable, delay);
        } else {
            long delay = 300 - (System.currentTimeMillis() - mPageStartTime);
            if (delay < 0) {
                delay = 0;
            }
            mHandler.removeCallbacks(mHideTitleBarRunnable);
            mHandler.removeCallbacks(mShowTitleBarRunnable);

            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }
            // Already hidden: only the status bar mode is applied, with no animation.
            if (titleBar != null && titleBar.getVisibility() == View.GONE) {
                DisplayUtil.setStatusBarDarkMode(this, darkStatus);
                return;
            }
            // A hide already in progress is left to finish instead of being restarted.
            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                return;
            }
            mHandler.postDelayed(mHideTitleBarRunnable, delay);
        }
    }

    private void animateHide() {
        if (mHideAnimator == null) {
            // Created once and reused. The margin moves from the status bar height to minus the
            // title bar height over 250 ms, e.g. from 60 px to -135 px, sliding the bar up off the
            // screen.
            mHideAnimator = ValueAnimator.ofInt(statusBarHeight, -titleBarHeight);
            mHideAnimator.setDuration(250);
            mHideAnimator.addUpdateListener(valueAnimator -> {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                layoutParams.topMargin = (int)valueAnimator.getAnimatedValue();
                titleBar.setLayoutParams(layoutParams);
            });
            mHideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The bar is set GONE only after the slide, and then the stored status bar
                    // mode is applied.
                    titleBar.setVisibility(View.GONE);
                    DisplayUtil.setStatusBarDarkMode(InKeWebActivity.this, darkStatus);
                }
            });
        }
        mHideAnimator.start();
    }

    private void animateShow() {
        if (mShowAnimator == null) {
            // Reverse of the hide animation, from -titleBarHeight back to statusBarHeight.
            mShowAnimator = ValueAnimator.ofInt(-titleBarHeight, statusBarHeight);
            mShowAnimator.setDuration(250);
            mShowAnimator.addUpdateListener(valueAnimator -> {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                layoutParams.topMargin = (int)valueAnimator.getAnimatedValue();
                titleBar.setLayoutParams(layoutParams);
            });
            mShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // On start the dark status bar mode is always set to true, whatever darkStatus
                    // holds, and the bar is made visible before its margin grows.
                    DisplayUtil.setStatusBarDarkMode(InKeWebActivity.this, true);
                    titleBar.setVisibility(View.VISIBLE);
                }
            });
        }
        mShowAnimator.start();
    }

    @Override
    public void setRightButton(WebView webView, boolean showRight, boolean hasTxt, String txt) {
        if (webView != null) {
            this.webViewWeakReference = new WeakReference<>(webView);
        }

        if (showRight) {
            // Text takes priority; without text the question icon is shown, and showRight false
            // disables the button.
            if (hasTxt) {
                titleBar.setActionText(txt, rightClickListener);
            } else {
                titleBar.setActionIcon(R.drawable.ic_web_question, rightClickListener);
            }
        } else {
            titleBar.setRightButtonEnable(false);
        }
    }

    @Override
    public void onCloseButtonEnable(boolean closeEnable) {
        // Guards against a title bar that onCreate never set because it returned early.
        if(titleBar != null) {
            titleBar.setCloseButton(closeEnable, com.quavatro.cyvozo.common.R.drawable.ic_action_close_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
