/*
 * Lets a lane tell its container when it turns active or resets.
 */
package com.cyvozo.gift.continuegift;

public interface GiftChannelHost {
    void setActive(boolean isActive);

    void reset();
}
