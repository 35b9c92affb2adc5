package com.quavatro.cyvozo.network.download;

/**
 * Hears one download in terms of its DownloadResponse: start, progress, success or failure.
 */
public abstract class DownloadCallback {
    public void onStart(String url) {
    }

    public void onProgress(DownloadResponse response) {
    }

    public void onSuccess(DownloadResponse response) {
    }

    public void onFailure(DownloadResponse response, String info, Exception exception) {
    }
}
