package com.wellara.chorus.ktv.event.room;

/**
 * Asks to change the mute state of the user with uid to mute.
 */
public class MuteChangeEvent {
    public final int uid;
    public final int mute;

    public MuteChangeEvent(int uid, int mute) {
        this.uid = uid;
        this.mute = mute;
    }
}
