package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.Lifecycle;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;

import rx.Observable;

public interface ScoreContract {
    /**
     * ScorePresenter.load() casts the loader to gift.GiftListProvider, so the loader must be that
     * type.
     */
    interface ScoreLoader {
        Observable<GiftListModel> load(GiftListParam param);
    }

    interface ScorePresenterApi extends Lifecycle{
    }
}
