/*
 * Looks up the access connection from ConnectionManager on every send and forwards the request to
 * it, wrapping the callback so that cancel() can silence it. Each request sent holds a token in a
 * concurrent set, and its callback is passed on only while that token is still there.
 */
package com.wellara.conn.extend.send;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.Connection;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Sends messages over the user's access connection (ConnectionManager.startUa). Without one the
 * callback fails at once with Connection.ERR_NOT_CONNECTED.
 */
public class SendExecutor {
    private final Set<Object> live = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public void send(SendRequest request) {
        Connection ua = ConnectionManager.getInstance().getUa();
        final SendCallback callback = request.callback;
        // A shut-down connection counts as none; this failure is reported on the caller's thread.
        if (ua == null || ua.isShutdown()) {
            if (callback != null) {
                callback.onFail(Connection.ERR_NOT_CONNECTED, new IllegalStateException("no access connection"));
            }
            return;
        }
        final Object token = new Object();
        live.add(token);
        ua.request(request.cmd, request.body, new Connection.ResponseCallback() {
            @Override
            public void onResponse(JSONObject body) {
                // Removing the token both checks it and passes the answer on at most once; after
                // cancel() has emptied the set, answers are dropped.
                if (live.remove(token) && callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFail(int code, Throwable error) {
                if (live.remove(token) && callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * Messages already sent still go out, but their callbacks are no longer called.
     */
    public void cancel() {
        live.clear();
    }
}
