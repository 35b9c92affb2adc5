package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.multidex.MultiDex;

/**
 * Base of the app's Application: installs the secondary dex files right after the base context is
 * attached, before any subclass startup code loads classes from them.
 */
public class BaseInkeApplication extends Application {
    @Override
    @CallSuper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
