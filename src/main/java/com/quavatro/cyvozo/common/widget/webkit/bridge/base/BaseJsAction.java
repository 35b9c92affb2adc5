package com.quavatro.cyvozo.common.widget.webkit.bridge.base;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;

/**
 * One message from the page's JavaScript bridge: params is the message JSON. parseParams runs off the main
 * thread (through doInBackground), execute on the main thread (through doOnMainThread).
 */
public abstract class BaseJsAction {
    protected final String params;
    protected final JsBridgeCallback callback;

    public BaseJsAction(String params, JsBridgeCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    /** Reads params into the action's model. */
    public abstract void parseParams();

    /** Does what the page asked. */
    public abstract void execute();

    public void doInBackground() {
        parseParams();
    }

    public void doOnMainThread() {
        execute();
    }
}
