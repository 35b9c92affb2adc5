package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;

public interface GiftWallPresenterApi {

    void setLoading(boolean isLoading);

    void sendGift2(GiftSendRequest request);

    void openBannerUrl(String url);

    void onChargeClick();

    void playShowAnimation();

    void sendContinueGiftEnd(ReqContinueGiftEndParam param);

    void onExchangeClick();

    /**
     * The default does nothing, so implementers override it only when they offer red packets.
     */
    default void onRedPacketClick() {

    }
}
