package com.wellara.chorus.ktv.upload.callback;

/**
 * Progress of a picture upload, on the main thread.
 */
public interface UploadListener {
    default void onProgress(long sent, long total) {
    }
}
