/*
 * Registers this module's services with ServiceCenter and, when the app is created, installs
 * account callbacks at most once per process. initServices binds UserRelationListener to the
 * UserInfoCtrl implementation and HttpServiceApi to a new BlackListDelegate. Each is bound through
 * a memoized supplier wrapped in a synchronized one, so the instance is built on the first get()
 * and reused afterwards. onAppCreate uses the static flag so that
 * UserSessionInit.registerUserCallbacks runs only on the first call.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.blacklist.BlackListDelegate;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.http.HttpServiceApi;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserModule extends LifeCycleComponent {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void initServices(Context context) {
        super.initServices(context);

        ServiceCenter.register(UserRelationListener.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<UserRelationListener>() {
            @Override
            public UserRelationListener get() {
                return UserInfoCtrl.getImpl();
            }
        })));

        ServiceCenter.register(HttpServiceApi.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<HttpServiceApi>() {
            @Override
            public HttpServiceApi get() {
                return new BlackListDelegate();
            }
        })));
    }

    @Override
    public void onAppCreate(Application app) {
        super.onAppCreate(app);

        // compareAndSet lets only the first caller through, so repeated onAppCreate calls, even
        // from several module instances, never add a second listener.
        if (initialized.compareAndSet(false, true)) {
            UserSessionInit.registerUserCallbacks();
        }
    }
}
