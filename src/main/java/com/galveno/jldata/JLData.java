/*
 * Singleton front of the JL reporting SDK. init runs once with the Application, and the report
 * methods forward to an ActionExecutor only after init has found a gid. init also sets the
 * encryption key from appKey, enables events from the saved flag and registers a lifecycle
 * listener. That listener forwards each activity event to the executor, signals the foreground
 * when the first started activity appears, and saves events when the last one stops.
 */
package com.galveno.jldata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galveno.jlcore.ActionExecutor;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.IdKeeper;
import com.galveno.jldata.proxy.Urls;
import com.jl.common.encrypt.EncryptApi;
import com.jl.common.event.EventsApi;
import com.jl.common.tools.Logger;

/**
 * Entry point of the JL data reports: JLData.REPORTER.init(app) once, then active, register,
 * complete and purchase. init reads jlwan_config.xml (assets); without it the SDK stays off and
 * every call returns at once. Activity lifecycle goes to the executor, and coming back to the
 * foreground re-reports active/register once a day.
 */
public final class JLData {

    public static final JLData REPORTER = new JLData();

    private final ActionExecutor executor = new ActionExecutor();
    private Context context;
    /**
     * Volatile, so report calls made on other threads see the value written by init.
     */
    private volatile boolean ready;
    /**
     * Activities that have started but not yet stopped. A change from 0 to 1 means the app came to
     * the foreground.
     */
    private int startedActivities;

    private JLData() {
    }

    public void init(Application app) {
        // Context is set before the gid check, so a second init returns even when the first one
        // left the SDK off.
        if (context != null) {
            return;
        }
        context = app.getApplicationContext();
        Urls.read(context);
        // Urls.read and executor.init run before the gid check, so they run even when the SDK
        // stays off.
        executor.init(app);
        IdKeeper ids = IdKeeper.INSTANCE;
        if (TextUtils.isEmpty(ids.gid)) {
            Logger.error(Logger.ERR_TAG, "JLData is off: no gid in jlwan_config.xml");
            return;
        }
        // The key is set only when appKey has at least 16 characters; its first 16 characters are
        // passed as the second argument.
        if (!TextUtils.isEmpty(ids.appKey) && ids.appKey.length() >= 16) {
            EncryptApi.setKey(ids.appKey, ids.appKey.substring(0, 16));
        }
        EventsApi.setEnable(DataPreference.readEventFlag(context));
        EventsApi.init(context, new JLEventRequest(context), Urls.EVENT, Urls.EXCEPTION);
        app.registerActivityLifecycleCallbacks(new Lifecycle());
        // Set last, so the report methods forward only after all the setup above is done.
        ready = true;
    }

    public void active(Activity activity) {
        if (ready) {
            executor.active(activity);
        }
    }

    /**
     * A new user is also reported as a real registration.
     */
    public void register(String userId, boolean isNewUser) {
        if (ready) {
            executor.register(context, userId, isNewUser);
        }
    }

    public void complete() {
        if (ready) {
            executor.complete(context);
        }
    }

    public void purchase(int amount, String orderId, String productId, String channel) {
        if (ready) {
            executor.purchase(context, amount, orderId, productId, channel);
        }
    }

    private final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            executor.onCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            executor.onStart(activity);
            // Post-increment: the test sees the old count, so only the first started activity
            // triggers foreground.
            if (startedActivities++ == 0) {
                executor.foreground(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            executor.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            executor.onPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            executor.onStop(activity);
            // Clamped at 0 in case stops outnumber counted starts, such as for an activity that
            // started before init registered this listener.
            if (--startedActivities <= 0) {
                startedActivities = 0;
                EventsApi.save();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            executor.onSaveInstance(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            executor.onDestroy(activity);
        }
    }
}
