package com.wellara.chorus.gift.view;

import com.wellara.chorus.gift.model.GiftModel;

import java.util.List;

/**
 * The gift panel of a room.
 */
public interface GiftWallView {
    /**
     * Builds the panel from builder (and loads the gifts unless builder.skipRequest).
     */
    GiftWallView bind(GiftWallDelegate.Builder builder);

    void setData(List<GiftModel> gifts);

    void show();

    void showSelectGiftView();

    /**
     * Empties and hides the panel.
     */
    void reset();
}
