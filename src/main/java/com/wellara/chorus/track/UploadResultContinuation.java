package com.wellara.chorus.track;

import bolts.Continuation;
import bolts.Task;

/**
 * Runs success when the upload task returned true, error otherwise (also when it failed).
 */
final class UploadResultContinuation implements Continuation<Boolean, Void> {
    private final TrackDataUploader uploader;
    private final Runnable success;
    private final Runnable error;

    UploadResultContinuation(TrackDataUploader uploader, Runnable success, Runnable error) {
        this.uploader = uploader;
        this.success = success;
        this.error = error;
    }

    @Override
    public Void then(Task<Boolean> task) {
        if (!task.isFaulted() && Boolean.TRUE.equals(task.getResult())) {
            success.run();
        } else {
            error.run();
        }
        return null;
    }
}
