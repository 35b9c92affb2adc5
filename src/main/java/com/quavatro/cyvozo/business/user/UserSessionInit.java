/*
 * Attaches one listener to the current account so that login, profile updates and logout each
 * trigger side effects: on login an account refresh, the crash-report user id and a Sentinel
 * event; on update a log entry; on logout an event dispatch.
 */
package com.quavatro.cyvozo.business.user;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.Sentinel;
import com.quavatro.cyvozo.mechanism.user.UserAccount;
import com.quavatro.cyvozo.mechanism.user.UserListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

@Deprecated
class UserSessionInit {
    static void registerUserCallbacks() {
        final UserAccount account = UserManager.getAccount();
        // The account is captured once here, while onUpdate looks the account up again through
        // UserManager on every call.
        account.addListener(new UserListener() {
            @Override
            public void onLogin() {
                account.refresh();
                CrashReport.setUserId(String.valueOf(account.getUid()));
                EventBus.getDefault().post(new Sentinel());
            }

            @Override
            public void onUpdate() {
                UserViewUtils.logToFile("", UserManager.getAccount().getUid());
            }

            @Override
            public void onLogout() {
                EventManager.getInstance().dispatch(1002, 0, 0, null);
            }

            @Override
            public void onUserChanged(UserModel old, UserModel novelUser) {
                // Only forwards to the inherited behaviour and adds no handling of its own when
                // the user changes.
                super.onUserChanged(old, novelUser);
            }
        });
    }
}
