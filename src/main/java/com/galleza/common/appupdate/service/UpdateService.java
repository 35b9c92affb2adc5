package com.galleza.common.appupdate.service;

import java.io.File;
import java.util.Map;

/**
 * Network side of the update flow: the version check request and the APK download.
 */
public interface UpdateService {
    void get(String url, Map<String, Object> params, RequestCallback2 callBack);

    void post(String url, Map<String, Object> params, RequestCallback2 callBack);

    void download(String url, String path, String fileName, DownloadCallback callback);

    interface RequestCallback2 {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        void onStart();

        /**
         * progress is the received fraction, 0..1.
         */
        void onProgress(float progress, long total);

        void onComplete(File file);

        void onError(Throwable error);
    }
}
