package com.quavatro.cyvozo.business.imchat.manager;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Keeps a chat from sending faster than one message per second. Each group counts on its own.
 */
public class MessageSendLimiter {

    static final long MIN_INTERVAL_MS = 1000;

    private static final SparseArray<Long> lastSendTimes = new SparseArray<>();

    /**
     * True when the group may send now; the send is then counted, so a second call within the
     * interval gives false.
     */
    public static synchronized boolean canSend(int groupId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastSendTimes.get(groupId);
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return false;
        }
        lastSendTimes.put(groupId, now);
        return true;
    }
}
