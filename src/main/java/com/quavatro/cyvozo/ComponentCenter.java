/*
 * Drives every app component through the startup phases in a fixed order and passes later events
 * on to all of them. InKeApplication calls initComponents from attachBaseContext, then
 * registerLifecycle and onAppReady from onCreate. Each phase walks the same static list, so the
 * list order is the call order in every phase. onAppReady also decides the first
 * permission-granted dispatch, registers each component for system callbacks and subscribes to
 * login and logout. The startup phases skip components whose isEnabled returns false, while the
 * login, logout and terminate loops do not check isEnabled.
 */
package com.quavatro.cyvozo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.push.PushAppComponent;
import com.quavatro.cyvozo.business.push.PushLogComponent;
import com.quavatro.cyvozo.business.room.RoomComponent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkMVPPrivilegeDialog;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.webkit.WebViewModule;
import com.quavatro.cyvozo.conn.ConnComponent;
import com.quavatro.cyvozo.fresco.FrescoInitializer;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.abtest.ABTestComponent;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.business.commercial.CommercialModule;
import com.quavatro.cyvozo.business.commercial.pay.PaymentModule;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.login.LoginComponent;
import com.quavatro.cyvozo.business.user.UserModule;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoInitializer;
import com.quavatro.cyvozo.storage.StorageComponent;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import com.wellara.chorus.wxapi.WXLogInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 所有 Component 的管理中心
 */
public class ComponentCenter {

    /**
     * Fixed-size list built once when the class is initialized, so every component's constructor
     * runs when ComponentCenter is first used. Reordering the entries changes the order in which
     * every lifecycle hook is delivered.
     */
    private static final List<? extends LifeCycleComponent> components = Arrays.asList(
            new HttpAppModule(),
            new RecorderLogBootstrap(),
            new ApplicationInitializer(),
            new StorageComponent(),
            new SvgaInitializer(),
            new FrescoInitializer(),
            new AppBootstrap(),
            new CoreComponent(),
            new ServiceInfoInitializer(),
            new PushAppComponent(),
            new CommercialModule(),
            new RoomComponent(),
            new UserModule(),
            new LoginComponent(),
            new IMChatModule(),
            new WebViewModule(),
            new PaymentModule(),
            new RouterRegistry(),
            new ConnComponent(),
            new StartupDiagnostics(),
            new AutoTrackComponent(),
            new WXLogInitializer(),
            new PushLogComponent(),
            new PermissionComponent(),
            new ABTestComponent()
    );

    /**
     * Makes the permission-granted dispatch happen at most once per process.
     */
    private static final AtomicBoolean startupDispatched = new AtomicBoolean(false);

    /**
     * Runs during attachBaseContext, before Application.onCreate, so nothing set up in onCreate
     * exists yet for initRxAndServices.
     */
    public static void initComponents(Context post) {
        for (LifeCycleComponent component : components) {
            initComponent(post, component);
        }
    }

    private static void initComponent(Context post, LifeCycleComponent component) {
        if (component.isEnabled()) component.initRxAndServices(post);
    }

    /**
     * Guards onAppReady so that a second call returns at once. It is set only at the end, after
     * the user listener is added, so sequential calls cannot register listeners or component
     * callbacks twice.
     */
    private static boolean appReady = false;

    public static void registerLifecycle(final Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                AppLogger.debug("(BASE_INFO) Activity Resume: " + activity);
                // Paired with unregister and hide in onActivityPaused, so the floating view is
                // shown only between a resume and the next pause.
                ActivityTracker.INSTANCE.register(activity);
                FloatingViewManager.getInstance().show();
                // While the PK flag is set, the privilege dialog opens on whichever activity
                // resumes, using the current room id and PK id.
                if (RoomPkManager.getInstance().canShowPop) {
                    AudioRoomPkMVPPrivilegeDialog.Companion.show(activity, RoomManager.ins().roomId, RoomPkManager.getInstance().pkId, "live");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                AppLogger.debug("(BASE_INFO) Activity Pause: " + activity);
                ActivityTracker.INSTANCE.unregister(activity);
                FloatingViewManager.getInstance().hide();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
            }
        });

        for (LifeCycleComponent component : components) {
            attachComponent(application, component);
        }
    }

    public static void onAppReady(Application app) {
        if (appReady) return;
        // The SDK uid is set before any component starts, and again in the login listener below.
        SDKToolkit.setUID(String.valueOf(UserManager.getInstance().getUserId()));
        for (LifeCycleComponent component : components) {
            // Each component runs in its own try block, so one that throws is logged by its class
            // name and the remaining components still start.
            try {
                readyComponent(app, component);
            } catch (Throwable e) {
                AppLogger.logError(e, "<ComponentCenter> onAppReady [error occurs] %s", component.getClass().getSimpleName());
            }
        }

        // Permission dispatch happens here only if storage and phone permissions are already
        // granted; otherwise it waits for a later call to dispatchPermissionGranted.
        if (InkePermission.hasPermissions(PermissionHelper.storagePhonePermissions)) {
            ComponentCenter.dispatchPermissionGranted();
        }

        for (LifeCycleComponent component : components) {
            registerComponentCallback(app, component);
        }

        UserManager.getInstance().addListener(new UserListener() {
            @Override
            public void onLogin() {
                SDKToolkit.setUID(String.valueOf(UserManager.getInstance().getUserId()));
                for (LifeCycleComponent component : components) {
                    component.onLogin();
                }
            }

            @Override
            public void onLogout() {
                for (LifeCycleComponent component : components) {
                    component.onLogout();
                }
            }
        });

        appReady = true;
    }

    private static void attachComponent(final Application application, LifeCycleComponent component) {
        if (component.isEnabled()) component.attachApplication(application);
    }

    private static void readyComponent(final Application application, LifeCycleComponent component) {
        if (component.isEnabled()) component.onApplicationCreate(application);
    }

    private static void registerComponentCallback(final Application application, LifeCycleComponent component) {
        if (component.isEnabled()) application.registerComponentCallbacks(component);
    }

    /**
     * compareAndSet lets only the first caller through, from any thread; every later call does
     * nothing for the rest of the process.
     */
    public static void dispatchPermissionGranted() {
        if (startupDispatched.compareAndSet(false, true)) {
            for (LifeCycleComponent component : components) {
                grantPermission(component);
            }
        }
    }

    private static void grantPermission(LifeCycleComponent component) {
        if (component.isEnabled()) component.onPermissionGranted();
    }

    static void terminateComponents() {
        if (CollectionUtils.isEmpty(components)) return;
        for (LifeCycleComponent component : components) {
            component.onTerminate();
        }
    }
}
