package com.wellara.chorus.utils;

/**
 * Phone call state as PhoneStateReceiver reports it: whether a call is going on, and the listener
 * (e.g. the KTV room's music) told when a call starts and ends.
 */
public final class PhoneStateManager {
    private static final PhoneStateManager instance = new PhoneStateManager();

    public volatile boolean inCall;
    public volatile CallListener callListener;

    private PhoneStateManager() {
    }

    public static PhoneStateManager getInstance() {
        return instance;
    }

    public interface CallListener {
        void onCallStarted();

        void onCallEnded();
    }
}
