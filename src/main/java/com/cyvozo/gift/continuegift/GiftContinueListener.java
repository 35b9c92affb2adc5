package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A combo gift bar of the multi-live room: shows a gift from one sender to one receiver and
 * plays the later steps of the same combo in order.
 */
public interface GiftContinueListener {

    boolean matchesUsers(UserModel from, UserModel to);

    boolean isSenderMatch(UserModel from);

    void show(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel from, UserModel to, int sequence);

    void updateGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel currentUser, UserModel targetUser);

    void enqueue(GiftModel giftModel, GiftResourceModel giftResourceModel, int sequence);

    boolean isShowing();

    void setCurrentSenderId(int senderId);

    void clearQueue();

    void reset();
}
