/*
 * Base fragment that adds keyboard hiding, status-bar padding and a tie-in to one attached page
 * view. After attachTabView, each fragment pause calls the view's onActivityPause. onDestroy drops
 * the view reference and unsubscribes the shared subscription set.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public abstract class CyvoZoBaseFragment extends Fragment {

    /**
     * Subscriptions added here are all cancelled together in onDestroy; after unsubscribe, a
     * CompositeSubscription also cancels anything added later.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public void hideSoftInput(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard regardless of how it was opened; this throws if activity is
        // null.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    protected void applyStatusBarPadding(View statusView) {
        // Padding is skipped for the device model "MP1503", on versions below KitKat, and when
        // statusView is null; otherwise the status bar height becomes the top padding and the
        // other sides are set to 0.
        if (!"MP1503".equals(Build.MODEL) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && statusView != null) {
            statusView.setPadding(0,
                    StatusBarUtils.getStatusBarHeight(ContextUtils.getContext()), 0, 0);
        }
    }

    /**
     * The page view this fragment shows; the fragment's pause reaches it as onActivityPause.
     */
    private CyvoZoBaseView attachedTabView;

    protected void attachTabView(CyvoZoBaseView tabView) {
        this.attachedTabView = tabView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (attachedTabView != null) {
            attachedTabView.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is released on destroy, so a pause arriving later does not reach it.
        attachedTabView = null;
        this.subscriptions.unsubscribe();
    }
}
