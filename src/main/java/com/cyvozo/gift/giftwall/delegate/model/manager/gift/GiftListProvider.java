/*
 * Adapts GiftListManager to the ScoreContract.ScoreLoader interface: load forwards the given
 * parameters to the shared manager and returns its observable unchanged.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.gift;

import com.cyvozo.gift.giftwall.delegate.ScoreContract;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;

import rx.Observable;

/**
 * 礼物列表数据请求和转换
 */

public class GiftListProvider implements ScoreContract.ScoreLoader {
    /**
     * Filled from the constructor arguments, but load never reads it and uses only the params
     * passed to it.
     */
    public GiftListParam request;

    public GiftListProvider(int liveUid, String liveId) {
        request = new GiftListParam(liveId, liveUid);
    }

    @Override
    public Observable<GiftListModel> load(GiftListParam params) {
        Observable<GiftListModel> observable = GiftListManager.getInstance().loadGiftList(params);
        return observable;
    }
}
