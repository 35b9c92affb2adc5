/*
 * Operations the presenter drives on one display lane: starting a counted gift, showing a one-off,
 * adding a count to the running combo, checking visibility and the shown sender and receiver pair,
 * and clearing or resetting.
 */
package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public interface GiftChannel {
    void showGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser, final int seq);

    void showOnce(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser);

    void showMore(GiftModel giftModel, GiftResourceModel giftResourceModel, final int seq);

    boolean isShowing();

    boolean isSameUsers(UserModel fromUser, UserModel toUser);

    void clearQueue();

    void reset();

}
