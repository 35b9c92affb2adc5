package com.wellara.chorus.gift.presenter;

import com.wellara.chorus.gift.model.GiftSendContext;
import com.wellara.chorus.gift.view.GiftWallView;

/**
 * Loads a room's gifts into its gift panel.
 */
public class GiftWallPresenter {
    public final GiftWallView view;
    public final GiftSendContext model;

    public GiftWallPresenter(GiftWallView view, GiftSendContext model) {
        this.view = view;
        this.model = model;
    }
}
