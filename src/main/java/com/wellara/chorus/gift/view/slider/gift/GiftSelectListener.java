package com.wellara.chorus.gift.view.slider.gift;

import com.wellara.chorus.gift.model.GiftModel;

/**
 * Taps in the gift pages: a gift was (de)selected, or another page became current.
 */
public interface GiftSelectListener {
    void onGiftSelected(GiftModel gift, boolean selected);

    void onGiftPageSelected();
}
