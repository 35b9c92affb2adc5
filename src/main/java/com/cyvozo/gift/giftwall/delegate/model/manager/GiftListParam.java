package com.cyvozo.gift.giftwall.delegate.model.manager;

/**
 * What a gift list request is for: the live room, the user whose gifts are listed (live uid) and,
 * for the gift wall, the wall's user code (cache key and track code).
 */
public class GiftListParam {
    public String liveId;
    public int liveUid;
    public String userCode;

    public GiftListParam(String liveId, int liveUid) {
        this.liveId = liveId;
        this.liveUid = liveUid;
    }

    public GiftListParam(String liveId, int liveUid, String userCode) {
        this(liveId, liveUid);
        this.userCode = userCode;
    }

    public int getUserId() {
        return liveUid;
    }
}
