package com.wellara.chorus.gift.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbers of sent gifts.
 */
public final class GiftUtil {
    private static final Map<String, Integer> sendIds = new HashMap<>();

    private GiftUtil() {
    }

    /**
     * The next send id of a room: 1, 2, 3 … for each room.
     */
    public static synchronized int getSendId(String liveId) {
        String key = liveId != null ? liveId : "";
        Integer last = sendIds.get(key);
        int next = last == null ? 1 : last + 1;
        sendIds.put(key, next);
        return next;
    }
}
