package com.wellara.conn.extend.send;

import org.json.JSONObject;

/**
 * Answer to a message sent through a SendExecutor, on the connection's thread.
 */
public interface SendCallback {
    void onSuccess(JSONObject response);

    /**
     * code is a Connection.ERR_* value or the server's "err".
     */
    void onFail(int code, Throwable error);
}
