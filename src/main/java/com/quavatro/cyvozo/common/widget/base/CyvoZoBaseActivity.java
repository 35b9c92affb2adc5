/*
 * Base activity that ties page views, app-wide events and analytics to the activity lifecycle.
 * onCreate registers a listener for event code 3023, and that listener finishes the activity.
 * onDestroy removes the listener, so each instance is registered only while it lives. onResume and
 * onPause set mActiveFlag, post events 2089 and 2090, forward the call to currentView and notify
 * MobclickAgent. The same two methods start and stop cookie syncing on platforms before Lollipop.
 * Helpers keep the screen on and show or hide the soft keyboard.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

public class CyvoZoBaseActivity extends CyvozoBaseFloatingViewActivity {

    /**
     * Public key name for a source value; nothing in this class reads or writes it.
     */
    public static final String ENTER_SOURCE_FROM = "source_from";

    public static final String TAG = "BaseActivity";
    /**
     * True from onResume until the next onPause, so other code can tell whether this activity is
     * in the foreground.
     */
    public boolean mActiveFlag = false;

    protected Handler mHandler = new Handler();

    /**
     * Static, so one value is shared by every instance; the last activity that calls
     * setImageCaptureUri overwrites it for all of them.
     */
    private static Uri mImageCaptureUri;

    /**
     * Any post of event code 3023 through EventManager finishes this activity, whatever the
     * arguments.
     */
    private EventListener appExitListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            finish();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registEventListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * The page view that receives pause, resume and destroy calls from this activity; subclasses
     * such as OnePageSwipebackActivity assign it, and it stays null otherwise.
     */
    protected CyvoZoBaseView currentView = null;


    private void registEventListener() {
        EventManager.getInstance().register(3023, appExitListener);
    }

    private void unregisterEventListener() {
        EventManager.getInstance().unregister(3023, appExitListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActiveFlag = false;
        // Posted on every pause, after mActiveFlag is cleared, so listeners that check it see the
        // activity as inactive.
        EventManager.getInstance().post(2090, 0, 0, null);
        if (currentView != null) {
            currentView.onActivityPause();
        }

        // CookieSyncManager is used only below Lollipop, and sync runs only while the activity is
        // resumed: stopped here, started in onResume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            if (cookieSyncManager != null) cookieSyncManager.stopSync();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActiveFlag = true;
        EventManager.getInstance().post(2089, 0, 0, null);
        if (currentView != null) {
            currentView.onActivityResume();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            if (cookieSyncManager != null) cookieSyncManager.startSync();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here so a destroyed activity is not kept by EventManager and
        // does not receive a later 3023 event.
        unregisterEventListener();
        if (currentView != null) {
            currentView.onActivityDestroy();
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message, so no queued Runnable runs
            // against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Passes this activity to ActivityHelper's release and clear calls last, after the view
        // and handler have been torn down.
        ActivityHelper.releaseContext(this);
        ActivityHelper.clearContext(this);
        ActivityHelper.releaseObject((Object) this);
    }

    public CyvoZoBaseView getCurrentView() {
        return currentView;
    }

    /**
     * 设置当前调用拍照的Activity的拍照路径
     */
    @Deprecated
    public void setImageCaptureUri(Uri imageCaptureUri) {
        mImageCaptureUri = imageCaptureUri;
    }

    /**
     * 哪个activity调用camera程序,就会有一个mImageCaptureUri的值.
     */
    @Deprecated
    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }

    /**
     * 不灭屏
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 显示输入法
     */
    public boolean showSoftInput(Context context, final EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks to show the keyboard even though the user did not open it
            // explicitly; the result is the manager's answer, and any exception, such as a null
            // editText or context, yields false.
            return manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void hideSoftInput(Activity activity) {
        // A null activity is ignored, and the keyboard is hidden only when some view in the
        // activity has focus, because its window token is needed.
        if (activity == null) {
            return;
        }

        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
