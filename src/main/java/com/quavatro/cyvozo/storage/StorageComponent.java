/*
 * Runs storage setup and cleanup as an app lifecycle component. It installs an HTTP response cache
 * when the application starts. When clearing is scheduled, it runs the storage cleanup steps once
 * on an I/O thread after a 10 ms timer.
 */
package com.quavatro.cyvozo.storage;

import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;

import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * store manager 也当成一个组件
 */
public class StorageComponent extends LifeCycleComponent {

    @Override
    public void attachContext(Context base) {
        super.attachContext(base);
    }

    @Override
    public void initApplication(Application context) {
        super.initApplication(context);
        try {
            // A failed install is only printed, so the app continues without the response cache.
            HttpResponseCache.install(new File(context.getApplicationContext().getCacheDir(), "http"),
                    1024 * 1024 * 128); // 128 MB
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scheduleClearing() {
        super.scheduleClearing();
        Observable.timer(10, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
                .subscribe((Long item) -> {
                    runClearing(item);
                }, e -> {
                    logClearError(e);
                });
    }

    private static void runClearing(Long item) {
        // Steps run in order: per-location policies, then expired discardable directories, then
        // app data; an exception stops the later steps and goes to logClearError.
        StorageManager.clearAll();
        StorageManager.clearDiscarded();
        StorageDirs.clearAppData();
    }

    private static void logClearError(Throwable e) {
        AppLogger.error("StorageComponent, checkLimit or clearDiscard failed");
    }
}
