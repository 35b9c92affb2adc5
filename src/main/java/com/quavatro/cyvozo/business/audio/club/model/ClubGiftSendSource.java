/*
 * Extends the link-state store contract with one pending gift-send request, which callers set,
 * read back as a ClubSendGiftParams and clear.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;

import java.util.ArrayList;

public interface ClubGiftSendSource extends ClubLinkContract.LinkStateStore {

    void setSendGift(boolean sgType, ArrayList<ClubSendGiftUserParams> rcvInfo);

    ClubSendGiftParams getSendGiftParams();

    void clearSendGift();

}
