package com.wellara.conn;

import android.util.Log;

import com.wellara.conn.core.listener.NewMsgListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands every pushed message of every long connection to all registered listeners, in the order
 * they registered, one message at a time (the connections read on threads of their own; the
 * listeners, e.g. the room's event pool, take one message after another). A listener that throws
 * does not stop the others.
 */
public final class ConnMessageCenter implements NewMsgListener {
    private static final ConnMessageCenter instance = new ConnMessageCenter();

    private final CopyOnWriteArrayList<NewMsgListener> listeners = new CopyOnWriteArrayList<>();

    private ConnMessageCenter() {
    }

    public static ConnMessageCenter getInstance() {
        return instance;
    }

    /**
     * Registering the same listener twice keeps one registration.
     */
    public void register(NewMsgListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(NewMsgListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void onNewMsg(JSONObject message) {
        for (NewMsgListener listener : listeners) {
            try {
                listener.onNewMsg(message);
            } catch (RuntimeException e) {
                Log.e("ConnMessageCenter", "listener failed on " + message, e);
            }
        }
    }
}
