package com.wellara.chorus.gift.model;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.gift.manager.GiftManager;

import rx.Observable;

/**
 * The room a gift panel sends to: live id, gift channel and room id, and the room's gifts.
 */
public class GiftSendContext {
    public final String liveId;
    public final int channel;
    public final String roomId;
    public final GiftManager giftManager = new GiftManager();

    public GiftSendContext(String liveId, int channel, String roomId) {
        this.liveId = liveId;
        this.channel = channel;
        this.roomId = roomId;
    }

    /**
     * The room's gift list from the server (sent when subscribed).
     */
    public Observable<JsonHttpResponse<GiftListModel>> requestGifts(GiftManager manager) {
        return manager.requestGifts(roomId != null ? roomId : liveId);
    }
}
