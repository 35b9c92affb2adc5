package com.wellara.conn.core.listener;

/**
 * The same listener under the name that ConnectionManager.addMessageListener takes.
 */
public interface NewMessageListener extends NewMsgListener {
}
