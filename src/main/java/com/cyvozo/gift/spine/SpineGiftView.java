/*
 * The contract SpineGiftContainer implements on top of Lifecycle: build views for a room kind,
 * stop, release, and move the sender banner.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.base.Lifecycle;

public interface SpineGiftView extends Lifecycle {
    SpineGiftView setupRoomKind(int roomKind);

    void stop();

    void release();

    void setSpineSenderViewPosition(int paddingTop);
}
