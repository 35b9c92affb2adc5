package com.wellara.chorus.ktv.model;

import com.wellara.chorus.gift.view.GiftWallView;

/**
 * The gift panel of a room.
 */
public class GiftWallHelper {
    public final GiftWallView giftWall;

    public GiftWallHelper(GiftWallView giftWall) {
        this.giftWall = giftWall;
    }
}
