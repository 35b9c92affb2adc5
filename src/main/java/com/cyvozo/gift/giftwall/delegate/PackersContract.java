/*
 * Contract for loading the packers list: a loader that returns an Observable of PackersListModel,
 * and a presenter with lifecycle hooks.
 */
package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.Lifecycle;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersRequest;

import rx.Observable;

public interface PackersContract {
    interface PackersLoader {
        Observable<PackersListModel> load(PackersRequest request);
    }

    interface PackersPresenterApi extends Lifecycle{
    }
}
