/*
 * Sets up process-wide infrastructure across the lifecycle hooks. initRxAndServices fixes the
 * RxJava ring-buffer size, installs the Rx error handlers and registers the route services in
 * ServiceCenter. attachApplication starts ConfigManager asynchronously and onApplicationCreate
 * starts the app-update check. onPermissionGranted preloads user, enter-room and vehicle animation
 * resources.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;

import com.galleza.app.update.AppUpdateManager;
import com.cyvozo.gift.enterroom.manager.EnterRoomModelManager;
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.helper.RxErrorHandlers;
import com.quavatro.cyvozo.mechanism.route.RouteContract;
import com.quavatro.cyvozo.mechanism.route.UserModelRouter;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.contract.ServiceContract;
import com.quavatro.cyvozo.mechanism.servicecenter.userinfo.UserModelCallback;
import com.quavatro.cyvozo.mechanism.user.resource.UserResManager;

import rx.internal.util.RxRingBuffer;

/**
 * Core component, always enabled. The Rx settings and route services are set up in the first
 * phase, before onCreate.
 */
class CoreComponent extends LifeCycleComponent {
    @Override
    public void initRxAndServices(Context context) {
        super.initRxAndServices(context);

        // RxJava 1 reads this property once, when RxRingBuffer is initialized, so it takes effect
        // only if set before that class is first loaded; the log line reads SIZE to show the value
        // actually in use.
        System.setProperty("rx.ring-buffer.size", "256");
        AppLogger.log("rx.ring-buffer.size -> " + RxRingBuffer.SIZE);

        RxErrorHandlers.registerErrorHandlers();

        // Route 路由注入
        ServiceCenter.register(ServiceContract.class, Suppliers.synchronizedSupplier(Suppliers.memoize(()-> new RouteContract())));
        ServiceCenter.register(UserModelCallback.class, Suppliers.synchronizedSupplier(Suppliers.memoize(()->new UserModelRouter())));
    }

    @Override
    public void attachApplication(final Application application) {
        super.attachApplication(application);
        // The app-wide receiver of network changes (InkeReceiver) and the client version check.
        ConfigManager.getInstance().initAsync();
    }

    @Override
    public void onApplicationCreate(final Application application) {
        super.onApplicationCreate(application);
        AppUpdateManager.INSTANCE.initUpdate(application);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        UserResManager.getInstance().load();
        EnterRoomModelManager.getInstance().loadResources();
        VehicleAnimResManager.INSTANCE.preload();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
