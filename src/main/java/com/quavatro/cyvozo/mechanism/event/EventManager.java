package com.quavatro.cyvozo.mechanism.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide events keyed by an int type (e.g. 1001 login, 3023 app exit, 50000 share result). Listeners
 * register for one type; an event carries two ints and an object.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();
    private Handler mainHandler;

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void register(int type, EventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregister(int type, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Delivers the event on the main thread: at once when called there, otherwise posted to it.
     */
    public void post(final int type, final int arg1, final int arg2, final Object obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(type, arg1, arg2, obj);
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                dispatch(type, arg1, arg2, obj);
            }
        });
    }

    /**
     * Delivers the event on the calling thread to the listeners registered now.
     */
    public void dispatch(int type, int arg1, int arg2, Object obj) {
        List<EventListener> list;
        synchronized (listeners) {
            list = listeners.get(type);
        }
        if (list == null) {
            return;
        }
        for (EventListener listener : list) {
            listener.onEvent(type, arg1, arg2, obj);
        }
    }

    /**
     * Reports a result (e.g. of sharing) to the listeners of its type; same delivery as {@link #post}.
     */
    public void report(int type, int arg1, int arg2, Object obj) {
        post(type, arg1, arg2, obj);
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
