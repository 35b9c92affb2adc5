package com.wellara.conn.core.sync;

/**
 * Outcome of a connection's sync request (the server then sends what the user missed).
 */
public interface SyncCallback {
    void onSuccess();

    /**
     * code is a Connection.ERR_* value or the server's "err"; error may be null.
     */
    void onFail(int code, Throwable error);
}
