package com.galleza.common.appupdate.service;

import java.io.File;

/**
 * Progress of an APK download as shown by the prompt.
 */
public interface DownloadCallback {
    void updateProgress(float progress, long total);

    void onError(Throwable error);

    /**
     * Returns true to go on and install the file.
     */
    boolean onFinish(File file);

    /**
     * The download failed or stopped; the progress text should go.
     */
    void resetButtonText();
}
