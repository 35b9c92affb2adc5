/*
 * Pairs a finished DownloadTask with a success flag and an error message. The getters read the
 * task's fields when they are called, so url, file name, path and progress always reflect the
 * task.
 */
package com.quavatro.cyvozo.network.download;

/**
 * The result of a download: whether the file was saved, its name and path, or the error.
 */
public class DownloadResponse {
    /**
     * Only DownloadTask builds responses, passing itself here. The url, name, path and progress
     * getters all go through this reference.
     */
    private final DownloadTask task;
    private final boolean success;
    private final String errorMessage;

    DownloadResponse(DownloadTask task, boolean success, String errorMessage) {
        this.task = task;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the same flag as isSuccess().
     */
    public boolean isSuccessful() {
        return success;
    }

    public String getUrl() {
        return task.url;
    }

    public String getFileName() {
        return task.fileName;
    }

    public String getFilePath() {
        return task.filePath;
    }

    public float getProgress() {
        return task.progress;
    }

    /**
     * Null on success; on failure it is the text given to fail, for example "HTTP 404" or
     * "cancelled".
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
