package com.quavatro.cyvozo.start;

import android.app.Application;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * AppStart's runner: with -Dstart.app=chorus, Robolectric creates the chorus app's Application
 * (com.wellara.chorus.application.BaseApplication) instead of the one that the manifest names. Robolectric reads the
 * base config of its tests from a GlobalConfigProvider (buildGlobalConfig() is no longer called), so this runner
 * gives it one.
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(GlobalConfigProvider.class, StartRunner::globalConfig).build());
    }

    private static Config globalConfig() {
        Config config = new Config.Builder().build();
        if (!AppStart.CHORUS) return config;
        try {
            return new Config.Builder(config).setApplication(
                    Class.forName("com.wellara.chorus.application.BaseApplication").asSubclass(Application.class)).build();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
