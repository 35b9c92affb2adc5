/*
 * Uploads the app's log files when event 2104 arrives, then reports the resulting URL to the
 * server. The listener is registered in onCreate and removed in onTerminate. Each event starts an
 * Observable that runs the upload on the io scheduler with the current user id and the paths from
 * CrashLogFiles.getLogPaths, which also prunes expired files.
 */
package com.quavatro.cyvozo.business.push;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.log.upload.manager.LogUploadManager;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.Subscriber;

public class PushLogComponent extends LifeCycleComponent {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Application app) {
        super.onCreate(app);
        this.registerListener();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.unregisterListener();
    }

    /**
     * Held in a field so that unregister passes the same instance that register added.
     */
    private EventListener pushListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // The Observable emits nothing; subscribing without handlers only starts the upload
            // work on the io scheduler.
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    upload((Subscriber<? super String>) o);
                }
                public void upload(Subscriber<? super String> subscriber) {
                    LogUploadManager.getInstance().uploadLogs(
                        ContextUtils.getContext(),
                        "yinpao",
                        "" + UserManager.getInstance().getUserId(),
                        CrashLogFiles.getLogPaths(),
                        new LogUploadManager.UploadResultListener() {
                            @Override
                            public void onUploaded(String url) {
                                // Runs once the upload manager reports the uploaded file's URL,
                                // which is then posted through LogReportModel.
                                new LogReportModel().uploadLogURL(url).subscribe(new rx.functions.Action1() {
                                    @Override
                                    public void call(Object o) {
                                        handleResponse((ModelHttpResponse<LogReportResult>) o);
                                    }

                                    public void handleResponse(ModelHttpResponse<LogReportResult> response) {
                                        boolean success = response.success;
                                    }
                                });
                            }
                        });
                }

            })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
        }
    };

    public void registerListener() {
        EventManager.getInstance().register(2104, this.pushListener);
    }

    public void unregisterListener() {
        EventManager.getInstance().unregister(2104, pushListener);
    }
}
