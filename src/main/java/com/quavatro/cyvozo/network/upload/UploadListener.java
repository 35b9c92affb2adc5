/*
 * Callbacks of an upload: onProgress on each body write, then onFinish or onError.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.response.UploadResponse;

/**
 * Progress and end of an upload.
 */
public interface UploadListener {
    void onProgress(UploadTask task);

    void onFinish(UploadResponse response);

    void onError(UploadTask task, String message, Exception error);
}
