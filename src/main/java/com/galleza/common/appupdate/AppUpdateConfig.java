/*
 * Setters store values on the instance and return it, so a config can be built in one chained
 * call. Nothing takes effect until initialize records the application, applies the log switch and
 * publishes the instance as current. A later initialize replaces it. Defaults are logging and
 * install on, notify and debug off. The other update classes read the settings through current()
 * and the getters.
 */
package com.galleza.common.appupdate;

import android.app.Application;

import com.galleza.common.appupdate.listener.UpdateErrorCallback;
import com.galleza.common.appupdate.log.UpdateLogger;
import com.galleza.common.appupdate.proxy.UpdateParser;
import com.galleza.common.appupdate.service.UpdateService;

/**
 * App-wide settings of the update flow, made by UpdateSdk.config() and put in force by initialize.
 */
public class AppUpdateConfig {

    /**
     * volatile, so a thread calling current() sees the instance published by initialize along with
     * the fields written before it.
     */
    private static volatile AppUpdateConfig current;

    private boolean debug;
    private boolean logEnabled = true;
    private boolean notifyEnabled;
    private boolean installEnabled = true;
    private UpdateService service;
    private UpdateParser parser;
    private UpdateErrorCallback errorCallback;
    private Application application;

    /**
     * The initialized config, or null before initialize.
     */
    public static AppUpdateConfig current() {
        return current;
    }

    /**
     * Whether a download whose file is already complete is skipped. In debug mode the APK is
     * fetched again every time.
     */
    public static boolean getDownloadOption() {
        // current is read once into a local so the null check and the debug read use the same
        // instance.
        AppUpdateConfig config = current;
        // Example: before initialize this returns true. With setDebug(true) applied it returns
        // false, so the APK is downloaded again.
        return config == null || !config.debug;
    }

    public AppUpdateConfig setDebug(boolean debug) {
        // debug has no getter. Within this class only getDownloadOption reads it.
        this.debug = debug;
        return this;
    }

    public AppUpdateConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public AppUpdateConfig setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        return this;
    }

    public AppUpdateConfig setInstallEnabled(boolean installEnabled) {
        this.installEnabled = installEnabled;
        return this;
    }

    public AppUpdateConfig setService(UpdateService service) {
        this.service = service;
        return this;
    }

    public AppUpdateConfig setParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public AppUpdateConfig setErrorCallback(UpdateErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public void initialize(Application application) {
        this.application = application;
        // The logger is switched only here, so calling setLogEnabled after initialize has no
        // effect until initialize runs again.
        UpdateLogger.setEnabled(logEnabled);
        // Assigned last, so any reader that gets this instance from current() also sees
        // application set.
        current = this;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isInstallEnabled() {
        return installEnabled;
    }

    public UpdateService getService() {
        return service;
    }

    public UpdateParser getParser() {
        return parser;
    }

    public UpdateErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public Application getApplication() {
        return application;
    }
}
