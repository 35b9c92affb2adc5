package com.wellara.chorus.ktv.event;

/**
 * An action asked for from a KTV room card (e.g. 2 after a tap on an empty link slot).
 */
public class KtvActionEvent {
    public final int action;

    public KtvActionEvent(int action) {
        this.action = action;
    }
}
