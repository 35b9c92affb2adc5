package com.wellara.chorus.gift.presenter;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.gift.model.GiftListModel;
import com.wellara.chorus.gift.model.GiftModel;

import java.util.List;

import rx.functions.Func1;

/**
 * The gifts of the room as kept by the GiftManager (empty after a failed request).
 */
public final class GiftListMapper implements Func1<JsonHttpResponse<GiftListModel>, List<GiftModel>> {
    private final GiftWallPresenter presenter;

    public GiftListMapper(GiftWallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<GiftModel> call(JsonHttpResponse<GiftListModel> response) {
        return presenter.model.giftManager.getGifts();
    }
}
