/*
 * Contract for loading the gift list: a loader that returns an Observable of GiftListModel, and a
 * presenter with lifecycle hooks.
 */
package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.Lifecycle;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;

import rx.Observable;

public interface GiftListContract {

    interface GiftListLoader {
        Observable<GiftListModel> load(GiftListParam param);
    }

    interface GiftListPresenterApi extends Lifecycle {
    }
}
