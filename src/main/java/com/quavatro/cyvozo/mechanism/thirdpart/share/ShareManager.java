package com.quavatro.cyvozo.mechanism.thirdpart.share;

/**
 * The share in progress: shareType tells which channel the result belongs to (0 QQ, 1 QZone).
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    public volatile int shareType;

    public static ShareManager getInstance() {
        return INSTANCE;
    }
}
