/*
 * Registers one login implementation under both LoginCallback and LoginService, so callers of
 * either interface reach the same object. The implementation keeps no state and only forwards.
 * Sign-in requests launch LoginDialogActivity with a tag, logout goes to UserManager, saving login
 * info goes to LoginModel, and logoutWithAccount starts PhoneLoginActivity.
 */
package com.quavatro.cyvozo.business.login;

import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * The login module: registers the login services with the ServiceCenter. loginWithAccount opens the
 * login dialog; logoutWithAccount opens the phone login (also the phone-bind flow, told apart by the
 * "from" tag the phone screen reads).
 */
public class LoginComponent extends LifeCycleComponent {

    @Override
    public void registerServices(Context context) {
        super.registerServices(context);
        // Memoized, so the instance is built on the first get rather than at registration. Both
        // registrations then share that one object.
        Supplier<LoginServiceImpl> service = Suppliers.memoize(LoginServiceImpl::new);
        ServiceCenter.register(LoginCallback.class, service);
        ServiceCenter.register(LoginService.class, service);
    }

    static class LoginServiceImpl implements LoginCallback, LoginService {
        @Override
        public void loginWithAccount(Context context, String exit) {
            // The exit tag is passed straight through as the dialog's launch tag.
            LoginDialogActivity.launch(context, exit);
        }

        /**
         * Opens the login dialog, which starts the one-key login by itself.
         */
        @Override
        public void autoLogin(Context context) {
            LoginDialogActivity.launch(context, "AUTO_LOGIN");
        }

        @Override
        public void logout(Context context) {
            // Only clears the session through UserManager. No screen is opened on this path.
            UserManager.getInstance().logout();
        }

        @Override
        public void logoutWithAccount(Context context, String exit) {
            Intent intent = new Intent(context, PhoneLoginActivity.class);
            // The exit tag is stored under the FROM_PHONE_LOGIN extra. A null exit is put in as a
            // null extra.
            intent.putExtra("FROM_PHONE_LOGIN", exit);
            ActivityLauncher.startActivity(context, intent);
        }

        @Override
        public void saveLoginInfo(LoginUserInfoBean info) {
            // Delegates storage of the sign-in info entirely to LoginModel.
            LoginModel.saveUserInfo(info);
        }

        @Override
        public void startLogin(Context context, String from) {
            // Does the same as loginWithAccount: it launches the dialog with the given tag.
            LoginDialogActivity.launch(context, from);
        }
    }
}
