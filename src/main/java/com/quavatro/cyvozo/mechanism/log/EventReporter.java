package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.mechanism.event.EventManager;

/**
 * Reports results (e.g. of sharing) as app events, see {@link EventManager#report}.
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(int type, int arg1, int arg2, Object obj) {
        EventManager.getInstance().report(type, arg1, arg2, obj);
    }
}
