package com.quavatro.cyvozo.business.room.acco.listener;

public interface AccoPlaybackListener {

    void onError2(int error);

    void onProgress(int progress);

    void onTrackChanged(int oldTrackId, int newTrackId, String originTitle, int duration);

    void onSeek(final int from, final int to);
}
