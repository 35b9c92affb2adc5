package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads with a listener on an IO thread when the Observable is subscribed; the Observable
 * gives the finished task.
 */
public final class FileDownloader {
    private FileDownloader() {
    }

    public static Observable<DownloadTask> download(final DownloadListener listener, final ReqDonwloadParam param) {
        return Observable.fromCallable(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = new DownloadTask(param, listener);
                task.execute();
                return task;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The task now downloading url, or null.
     */
    public static DownloadTask getTask(String url) {
        return DownloadTask.find(url);
    }
}
