/*
 * Application base that sets up multidex and shared resource access as early as the framework
 * allows, then runs app-wide initialization in onCreate. Through @CallSuper, subclasses that
 * override either hook must call through.
 */
package com.wellara.chorus.application;

import android.app.Application;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.multidex.MultiDex;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class BaseApplication extends Application {
    @Override
    @CallSuper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before any class from a secondary dex
        // file is loaded.
        MultiDex.install(this);
        // From this point, ResourceUtils can hand out the application, which
        // PhoneStorageInfo.toString relies on.
        ResourceUtils.setContext(this);
        ResourceUtils.setApplication(this);
        AppStartup.onAttachBaseContext();
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        com.quavatro.cyvozo.app.AppInitializer.initialize(this);
        AppStartup.onCreate(this);
    }
}
