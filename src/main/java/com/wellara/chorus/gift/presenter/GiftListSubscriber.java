package com.wellara.chorus.gift.presenter;

import android.util.Log;

import com.wellara.chorus.gift.model.GiftModel;

import java.util.List;

import rx.Subscriber;

/**
 * Shows the loaded gifts in the panel.
 */
public final class GiftListSubscriber extends Subscriber<List<GiftModel>> {
    private final GiftWallPresenter presenter;

    public GiftListSubscriber(GiftWallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(List<GiftModel> gifts) {
        presenter.view.setData(gifts);
    }

    @Override
    public void onError(Throwable e) {
        Log.w("GiftWallPresenter", "gift list failed", e);
    }

    @Override
    public void onCompleted() {
    }
}
