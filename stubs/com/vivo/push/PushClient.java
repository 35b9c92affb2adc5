/*
 * Stand-in for the vivo push SDK (com.vivo.push, not served): there is no vivo push service, so
 * isSupport answers false, turning push on or off fails (non-zero state) and there is no reg id.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final int STATE_NOT_AVAILABLE = -1;
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_AVAILABLE);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_AVAILABLE);
        }
    }

    public String getRegId() {
        return null;
    }
}
