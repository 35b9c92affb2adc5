/*
 * Keeps the context and login result given at construction. fetchUserInfo requests the user for
 * model.uid, stores it in UserManager, then picks the next screen. A first login or an incomplete
 * profile goes to PhoneInfoEditActivity, and otherwise the main screen opens. An Activity context
 * is finished after either route. handle only calls fetchUserInfo.
 */
package com.quavatro.cyvozo.business.login.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.login.ui.PhoneInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

/**
 * After a sign-in that the server accepted: loads the account's user, then sends a profile that
 * is not filled in yet to PhoneInfoEditActivity and everyone else to the main screen; the sign-in
 * screen (when context is one) closes.
 */
public class LoginResultHandler {
    /**
     * It may be any Context. finish is called only when it is an Activity.
     */
    private final Context context;
    private final LoginResultModel model;

    public LoginResultHandler(Context context, LoginResultModel model) {
        this.context = context;
        this.model = model;
    }

    /** A first sign-in (new account). */
    public void handle() {
        fetchUserInfo();
    }

    public void fetchUserInfo() {
        // Without a context or a login result, no request is made and nothing happens.
        if (context == null || model == null) {
            return;
        }
        // The returned observable is subscribed at once with no handlers, so both outcomes arrive
        // through this callback.
        UserInfoCtrl.getUserInfo(new HttpCallback<ModelHttpResponse<UserResultModel>>() {
            @Override
            public void onSuccess(ModelHttpResponse<UserResultModel> response) {
                // A missing body or data leaves the current user unchanged, but routing still uses
                // whatever UserManager holds.
                if (response != null && response.getData() != null) {
                    UserManager.getInstance().setUser(response.getData().user);
                }
                // first_login alone is enough, even if the profile check would pass.
                if (model.first_login || UserManager.getInstance().isProfileIncomplete()) {
                    ActivityLauncher.start(context, new Intent(context, PhoneInfoEditActivity.class));
                } else {
                    DMGT.openMainWithLiveInfo(context, null);
                }
                // Finished after the next screen starts, so going back from it does not return to
                // the sign-in screen.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // On failure only a toast is shown. The screen stays open and no route is taken.
                ToastUtils.show(message);
            }
        }, model.uid).subscribe();
    }
}
