package com.quavatro.cyvozo.mechanism;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.quavatro.cyvozo.mechanism.helper.AppStateHelper;

/**
 * 生命周期组件模型.
 */

public abstract class LifeCycleComponent implements ComponentCallbacks2 {
    public boolean isActive() {
        return AppStateHelper.isActive();
    }

    public void onAppCreate(Application application) {

    }

    public void onAttachContext(Context base) {

    }

    public void onAppStart() {

    }

    public void onAppInit(Application application) {
    }

    public void onAppStop() {

    }


    public void onAppDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    /**
     * This is the only hook with a default body, and it only writes a log line.
     */
    public void onTerminate() {
        Log.i("LifeCycleComponent", "***** onTerminate *****");
    }
}
