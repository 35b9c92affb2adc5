package com.quavatro.inke.base.track;

import java.util.List;

/**
 * Sends a batch of records; calls onSuccess or onFailure when the server answered.
 */
public interface Uploader {
    void upload(List<TrackData> list, Runnable onSuccess, Runnable onFailure);
}
