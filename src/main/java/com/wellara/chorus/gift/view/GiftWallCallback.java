package com.wellara.chorus.gift.view;

import com.wellara.chorus.gift.req.GiftSendRequest;

/**
 * Told when the user sends a gift from the gift panel.
 */
public interface GiftWallCallback {
    void onSendGift(GiftSendRequest request);
}
