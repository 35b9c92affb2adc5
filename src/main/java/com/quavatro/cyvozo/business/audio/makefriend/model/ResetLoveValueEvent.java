package com.quavatro.cyvozo.business.audio.makefriend.model;

/**
 * EventBus event: the love value of one linked user in a room is to be reset.
 */
public class ResetLoveValueEvent {
    public final String liveId;
    public final int uid;

    public ResetLoveValueEvent(String liveId, int uid) {
        this.liveId = liveId;
        this.uid = uid;
    }
}
