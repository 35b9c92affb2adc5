package com.wellara.conn.core.listener;

import org.json.JSONObject;

/**
 * Receives every message that a server pushes on any long connection, on the connection's
 * reader thread.
 */
public interface NewMsgListener {
    void onNewMsg(JSONObject message);
}
