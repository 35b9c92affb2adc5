package com.wellara.chorus.manager;

import com.wellara.chorus.ktv.model.ConnObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lifecycle helpers of a room screen, in the order they are told of each step.
 */
public final class ConnObserverHub {
    public final List<ConnObserver> observers;

    public ConnObserverHub(List<ConnObserver> observers) {
        this.observers = Collections.unmodifiableList(new ArrayList<>(observers));
    }
}
