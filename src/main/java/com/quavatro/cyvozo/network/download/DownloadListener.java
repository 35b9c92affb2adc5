package com.quavatro.cyvozo.network.download;

/**
 * Hears one download: its start, progress, and its end (complete or error). Called on the
 * download thread.
 */
public abstract class DownloadListener {
    public void onStart(String url) {
    }

    public void onProgress(DownloadTask task) {
    }

    public void onComplete(DownloadTask task) {
    }

    public void onError(DownloadTask task, String message, Exception e) {
    }
}
