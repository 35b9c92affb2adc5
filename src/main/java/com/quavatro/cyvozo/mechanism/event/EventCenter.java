/*
 * Bridges MessageListeners onto EventManager. Each listener gets one EventListener adapter, which
 * is registered under every id the listener asks for. The ids are tracked per listener, so the
 * adapter and its id set are forgotten once the last id is removed. Both maps are guarded by the
 * instance lock.
 */
package com.quavatro.cyvozo.mechanism.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link MessageListener}s on the events of {@link EventManager}: a message of an id reaches the
 * listeners of both.
 */
public class EventCenter {

    private static final EventCenter INSTANCE = new EventCenter();

    private final Map<MessageListener, EventListener> adapters = new HashMap<>();

    private final Map<MessageListener, Set<Integer>> registeredIds = new HashMap<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(int what, final MessageListener listener) {
        if (listener == null) {
            return;
        }
        // Reusing the adapter keeps one wrapper per listener, so EventManager's contains check
        // turns a second add of the same id into a no-op.
        EventListener adapter = adapters.get(listener);
        if (adapter == null) {
            adapter = new EventListener() {
                @Override
                public void onEvent(int type, int arg1, int arg2, Object obj) {
                    listener.onMessage(type, arg1, arg2, obj);
                }
            };
            adapters.put(listener, adapter);
            registeredIds.put(listener, new HashSet<Integer>());
        }
        EventManager.getInstance().register(what, adapter);
        registeredIds.get(listener).add(what);
    }

    public synchronized void removeListener(int what, MessageListener listener) {
        // A listener that was never added, or is null, finds no adapter, and the call does
        // nothing.
        EventListener adapter = adapters.get(listener);
        if (adapter != null) {
            EventManager.getInstance().unregister(what, adapter);
            Set<Integer> ids = registeredIds.get(listener);
            ids.remove(what);
            // If ids 5 and 7 were added, removing 5 keeps the adapter alive for 7. Removing 7
            // afterwards drops both map entries.
            if (ids.isEmpty()) {
                adapters.remove(listener);
                registeredIds.remove(listener);
            }
        }
    }
}
