/*
 * Receives download events for one track, identified by trackId: start, progress, completion, and
 * an error carrying a code, message and progress.
 */
package com.quavatro.cyvozo.business.room.acco.listener;

public interface AccoPlaybackListener {

    void onDownloadComplete(int trackId);

    void onDownloadStart(int trackId);

    void onDownloadError(int trackId, int code, String message, int progress);

    void onDownloadProgress(final int trackId, final int progress);
}
