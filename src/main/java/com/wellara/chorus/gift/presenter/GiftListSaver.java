package com.wellara.chorus.gift.presenter;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.gift.model.GiftListModel;

import rx.functions.Action1;

/**
 * Keeps a successful gift list in the room's GiftManager.
 */
public final class GiftListSaver implements Action1<JsonHttpResponse<GiftListModel>> {
    private final GiftWallPresenter presenter;

    public GiftListSaver(GiftWallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void call(JsonHttpResponse<GiftListModel> response) {
        if (response != null && response.isSuccess() && response.getResult() != null) {
            GiftListModel list = response.getResult();
            presenter.model.giftManager.setGifts(list.gifts != null ? list.gifts : list.data, list.dft_select);
        }
    }
}
