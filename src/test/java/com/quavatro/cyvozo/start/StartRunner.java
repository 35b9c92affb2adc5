package com.quavatro.cyvozo.start;

import android.app.Application;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AppStart's runner: with -Dstart.app=chorus, Robolectric creates the chorus app's Application
 * (com.wellara.chorus.application.BaseApplication) instead of the one that the manifest names.
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
        Config config = super.buildGlobalConfig();
        if (!AppStart.CHORUS) return config;
        try {
            return new Config.Builder(config).setApplication(
                    Class.forName("com.wellara.chorus.application.BaseApplication").asSubclass(Application.class)).build();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
