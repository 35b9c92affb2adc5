package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

/**
 * Makes a download task with a listener; it runs once started.
 */
public final class Downloader {
    private Downloader() {
    }

    public static DownloadTask download(DownloadListener listener, ReqDonwloadParam param) {
        return new DownloadTask(param, listener);
    }
}
