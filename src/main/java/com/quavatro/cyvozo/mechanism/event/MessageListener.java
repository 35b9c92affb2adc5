package com.quavatro.cyvozo.mechanism.event;

/**
 * Receives the messages of one id that {@link EventCenter} delivers.
 */
public interface MessageListener {
    void onMessage(int what, int arg1, int arg2, Object obj);
}
