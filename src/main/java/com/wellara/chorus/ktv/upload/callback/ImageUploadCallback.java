package com.wellara.chorus.ktv.upload.callback;

/**
 * Outcome of a picture upload: the server's answer (JSON with "dm_error" and the picture's "url"),
 * or a failure without answer.
 */
public interface ImageUploadCallback {
    void onSuccess(String response);

    void onFailure();
}
