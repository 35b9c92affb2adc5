package com.quavatro.cyvozo.network.download;

/**
 * The state of one download: url, where the file goes, how far it is (0..1) and its status.
 */
public class DownloadInfo {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_ERROR = 4;

    public String url;
    public String folder;
    public String fileName;
    /**
     * Full path of the saved file, set once the download finished.
     */
    public String filePath;
    public volatile float progress;
    public volatile long downloadedBytes;
    public volatile long totalBytes = -1;
    public volatile int status = STATUS_IDLE;

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }
}
