package com.quavatro.cyvozo.mechanism.event;

/**
 * Receives the events of one type that {@link EventManager} delivers.
 */
public interface EventListener {

    /**
     * @param type the event type the listener registered for
     * @param arg1 first int argument (often a result or state code)
     * @param arg2 second int argument (often an id or position)
     * @param obj  the payload, or null
     */
    void onEvent(int type, int arg1, int arg2, Object obj);
}
