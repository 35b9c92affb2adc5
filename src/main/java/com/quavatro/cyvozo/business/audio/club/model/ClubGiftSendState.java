/*
 * Holds one pending gift-send request on top of the link state inherited from ClubLinkStore.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;

import java.util.ArrayList;

public class ClubGiftSendState extends ClubLinkStore implements ClubGiftSendSource {

    private ClubSendGiftParams sendGiftParams = null;

    public ClubGiftSendState() {
        sendGiftParams = new ClubSendGiftParams();
    }

    @Override
    public void setSendGift(boolean sg_type, ArrayList<ClubSendGiftUserParams> rcv_info) {
        // Builds a new object on each call, so params returned earlier are left unchanged; true
        // sets sg_type to 1 and false sets it to 0.
        sendGiftParams = new ClubSendGiftParams();
        sendGiftParams.sg_type = sg_type ? 1 : 0;
        sendGiftParams.rcv_info = rcv_info;
    }

    @Override
    public ClubSendGiftParams getSendGiftParams() {
        return sendGiftParams;
    }

    @Override
    public void clearSendGift() {
        // getSendGiftParams then returns null until the next setSendGift.
        sendGiftParams = null;
    }
}
