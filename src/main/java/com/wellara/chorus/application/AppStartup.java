package com.wellara.chorus.application;

import android.app.Application;
import android.os.SystemClock;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellara.chorus.conn.config.ConnConfigManager;
import com.wellara.chorus.serviceinfo.ServiceInfoManager;
import com.wellara.chorus.utils.StorageUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Start-up steps of the chorus app, in the order BaseApplication and ChorusLauncher call them:
 * the base context is attached, the application is created (image pipeline, server urls, the
 * long connection's config fetch), and the launcher got the permissions it needs. Each step runs
 * once per process.
 */
public final class AppStartup {
    private static final AtomicBoolean created = new AtomicBoolean();
    private static final AtomicBoolean permissionDone = new AtomicBoolean();
    private static volatile long attachTime;
    private static volatile Application application;

    private AppStartup() {
    }

    /** The base context is attached: remembers the start time. */
    public static void onAttachBaseContext() {
        attachTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sets up what every screen needs: the Fresco image pipeline, the service info (server urls
     * by key) and the periodic fetch of the long connection's addresses and timeouts.
     */
    public static void onCreate(Application app) {
        if (!created.compareAndSet(false, true)) {
            return;
        }
        application = app;
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
        ServiceInfoManager.getInstance();
        ConnConfigManager.start();
    }

    /**
     * The launcher got the required permissions (storage among them): creates the app's picture
     * folder. Runs once.
     */
    public static void initAfterPermission() {
        if (!permissionDone.compareAndSet(false, true)) {
            return;
        }
        StorageUtils.getImageDir();
    }

    public static boolean isPermissionInitDone() {
        return permissionDone.get();
    }

    /** The application given to onCreate, or null before it. */
    public static Application getApplication() {
        return application;
    }

    /** SystemClock.elapsedRealtime() when the base context was attached; 0 before. */
    public static long getAttachTime() {
        return attachTime;
    }
}
