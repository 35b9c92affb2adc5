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
     * Ends the component: the stop and destroy hooks run, then onTerminate(Application).
     */
    public void onTerminate() {
        Log.i("LifeCycleComponent", "***** onTerminate *****");
        onStop();
        onDestroy();
        onAppStop();
        onAppDestroy();
        onTerminate(application);
    }

    // The hooks the application's ComponentCenter calls, in this order. Each runs the component's
    // hooks of the same phase, which the components name in different ways.

    private Application application;

    /**
     * Whether the ComponentCenter runs this component at all.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Early in the application's start, before its onCreate work.
     */
    public void attachApplication(Application application) {
        this.application = application;
        onAttachContext(application);
        onAttach(application);
        attachBaseContext(application);
        attachContext(application);
        attach(application);
    }

    /**
     * Registers the services the component provides.
     */
    public void initRxAndServices(Context context) {
        initServices(context);
        registerServices(context);
    }

    /**
     * The application was created (after the privacy agreement).
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        onAppCreate(application);
        onCreate(application);
        onCreateApp(application);
        init(application);
        initApplication(application);
        initCookieSync(application);
        onAppInit(application);
        onPostCreate(application);
        onAppReady(application);
        scheduleClearing();
        start();
        onAppStart();
        onForeground();
    }

    public void onPermissionGranted() {
    }

    public void onLogin() {
    }

    public void onLogout() {
    }

    /**
     * The app came to the front: runs onStart and onResume.
     */
    public void onForeground() {
        onStart();
        onResume();
    }

    /**
     * The app went to the background: runs onStop.
     */
    public void onBackground() {
        onStop();
    }

    public void onAttach(Context context) {
    }

    public void attachBaseContext(Context base) {
    }

    public void attachContext(Context base) {
    }

    public void attach(Application application) {
    }

    public void initServices(Context context) {
    }

    public void registerServices(Context context) {
    }

    public void onCreate(Application application) {
    }

    public void onCreateApp(Application application) {
    }

    public void init(Application application) {
    }

    public void initApplication(Application application) {
    }

    public void initCookieSync(Application application) {
    }

    public void onPostCreate(Application application) {
    }

    public void onAppReady(Application application) {
    }

    public void scheduleClearing() {
    }

    public void start() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onTerminate(Application application) {
    }
}
