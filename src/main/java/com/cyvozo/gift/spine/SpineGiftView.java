package com.cyvozo.gift.spine;

import com.cyvozo.gift.base.Lifecycle2;

public interface SpineGiftView extends Lifecycle2 {
    /**
     * Returns the view so calls can be chained; SpineGiftContainer returns itself.
     */
    SpineGiftView setupRoomKind(int roomKind);

    void stop();

    void release();

    void setSpineSenderViewPosition(int paddingTop);
}
