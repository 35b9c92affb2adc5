package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads files on an IO thread when the Observable is subscribed. A failed download is a
 * response whose isSuccess() is false, not an error of the Observable.
 */
public final class DownloadManager {
    private DownloadManager() {
    }

    public static Observable<DownloadResponse> download(final ReqDonwloadParam param) {
        return Observable.fromCallable(new Callable<DownloadResponse>() {
            @Override
            public DownloadResponse call() {
                return new DownloadTask(param, null).execute();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Stops every running download of url; they end as failed.
     */
    public static void cancel(String url) {
        DownloadTask.cancelAll(url);
    }
}
