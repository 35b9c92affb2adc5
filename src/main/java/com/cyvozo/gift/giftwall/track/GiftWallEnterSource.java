package com.cyvozo.gift.giftwall.track;

/**
 * The "enter" value of gift-wall tracking events, keyed by the gift wall's tab key
 * (e.g. "gift_wall_room" for the audio room's wall).
 */
public class GiftWallEnterSource {

    private GiftWallEnterSource() {
    }

    /**
     * The tab key itself is reported as the enter source; null reports "".
     */
    public static String getEnter(String tabKey) {
        return tabKey == null ? "" : tabKey;
    }
}
