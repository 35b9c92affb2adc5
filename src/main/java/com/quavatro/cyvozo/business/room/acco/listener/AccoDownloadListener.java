package com.quavatro.cyvozo.business.room.acco.listener;

/**
 * Progress of one accompaniment download, by track id.
 */
public interface AccoDownloadListener {

    void onDownloadStart(int trackId);

    void onDownloadProgress(int trackId, int progress);

    void onDownloadError(int trackId, int code, String message, int progress);

    void onDownloadComplete(int trackId);
}
