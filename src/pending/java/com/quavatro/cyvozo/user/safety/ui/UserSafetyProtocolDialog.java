/*
 * Shows a bottom-anchored dialog, 270dip tall, that holds a web view and two buttons. The cancel
 * button dismisses it, clears the current user, finishes the owner activity if it is still held,
 * and starts login. The right button confirms through UserSafetyManager and then dismisses. The
 * back key first steps back through the web view's history when it can, and closes the dialog
 * otherwise.
 */
package com.quavatro.cyvozo.user.safety.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.UserSafetyManager;

import java.lang.ref.SoftReference;

public class UserSafetyProtocolDialog extends CommonDialog implements View.OnClickListener {
    private InKeWebView webView;
    /**
     * Held softly so the dialog does not keep the activity strongly reachable; set only when init
     * receives an Activity context.
     */
    private SoftReference<Activity> ownerActivityRef;

    protected UserSafetyProtocolDialog() {
        super(null);
    }

    @Override
    protected void init(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dimension resource gives a fixed height, and with full width and bottom gravity the
        // window sits as a strip along the bottom of the screen.
        int height = (int) (context.getResources().getDimension(R.dimen.dimens_dip_270));

        params.height = height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // Any other context leaves ownerActivityRef null, so cancel falls back to
        // ActivityUtils.getContext() for login.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
            ownerActivityRef = new SoftReference<>((Activity) context);
        }
    }

    @Override
    public void onBackPressed() {

        Logger.e("onBackPressed.......");
        try {
            // Exceptions from the web view or from closing the dialog are printed and swallowed.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed, so web history is handled
        // first; other keys reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        Logger.e("onKeyDown.......");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cyvozo.gift.R.id.btn_cancel) {
            dismiss();
            UserManager.getInstance().clearUser();
            Context context;
            if (ownerActivityRef != null && ownerActivityRef.get() != null) {
                Activity activity = ownerActivityRef.get();
                context = activity;
                // The activity is finished before login starts, and that same finishing activity
                // is still passed as the context for startLogin.
                activity.finish();
            } else {
                context = ActivityUtils.getContext();
            }
            ServiceCenter.getService(LoginService.class).startLogin(context, "");
        } else if (id == R.id.btn_dialog_right) {
            UserSafetyManager.getInstance().confirm();
            dismiss();
        }


    }
}
