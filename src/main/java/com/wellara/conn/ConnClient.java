/*
 * Passes listener registration on to the shared ConnMessageCenter, so listeners added here get the
 * same pushed messages as those registered there directly.
 */
package com.wellara.conn;

import com.wellara.conn.core.listener.NewMsgListener;

/**
 * Listener registration for code that reads pushed messages.
 */
public final class ConnClient {
    private static final ConnClient instance = new ConnClient();

    private ConnClient() {
    }

    public static ConnClient getInstance() {
        return instance;
    }

    /**
     * The center ignores a null listener and keeps a repeated one only once.
     */
    public void addMsgListener(NewMsgListener listener) {
        ConnMessageCenter.getInstance().register(listener);
    }

    public void removeMsgListener(NewMsgListener listener) {
        ConnMessageCenter.getInstance().unregister(listener);
    }
}
