package com.wellara.chorus.conn.message;

import com.wellara.conn.ConnMessageCenter;

import java.util.Observable;

import org.json.JSONObject;

/**
 * Hands every message the long connections push (a JSONObject) to the registered observers.
 */
public final class ConnObservable extends Observable {
    private static final ConnObservable instance = new ConnObservable();

    private ConnObservable() {
        ConnMessageCenter.getInstance().register(this::publish);
    }

    public static ConnObservable getInstance() {
        return instance;
    }

    void publish(JSONObject message) {
        setChanged();
        notifyObservers(message);
    }
}
