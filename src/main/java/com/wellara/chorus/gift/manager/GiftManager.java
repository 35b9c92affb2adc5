/*
 * Keeps the gift list and default selection from a room's last server answer, and builds the
 * request that fetches them. setGifts stores its own copy, so the caller's list can change
 * afterwards without affecting it; getGifts returns that stored list itself.
 */
package com.wellara.chorus.gift.manager;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.gift.model.GiftListModel;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.http.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * The gifts of a room as the server last listed them.
 */
public class GiftManager {
    /**
     * Starts empty and is never null, because setGifts swaps a null list for an empty one.
     */
    private volatile List<GiftModel> gifts = Collections.emptyList();
    private volatile int defaultSelectedId;

    public List<GiftModel> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftModel> gifts, int defaultSelectedId) {
        this.gifts = gifts != null ? new ArrayList<>(gifts) : Collections.emptyList();
        this.defaultSelectedId = defaultSelectedId;
    }

    public int getDefaultSelectedId() {
        return defaultSelectedId;
    }

    /**
     * Asks the server for the gifts (effects) of a room.
     */
    public Observable<JsonHttpResponse<GiftListModel>> requestGifts(String roomId) {
        GiftNetManager.FreeGiftParam param = new GiftNetManager.FreeGiftParam();
        param.room_id = roomId;
        // A GET through ApiRequest with no callback; nothing is sent until the returned Observable
        // is subscribed.
        return ApiRequest.request(param, new JsonHttpResponse<>(GiftListModel.class), null);
    }
}
