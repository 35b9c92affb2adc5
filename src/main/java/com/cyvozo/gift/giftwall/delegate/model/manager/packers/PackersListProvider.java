/*
 * Adapts PackersListManager to PackersContract.PackersLoader by forwarding load calls to the
 * shared manager.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.PackersContract;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;

import rx.Observable;

public class PackersListProvider implements PackersContract.PackersLoader {
    /**
     * Built from the constructor's from value; load ignores it and uses only its argument.
     */
    public PackersRequest param;

    public PackersListProvider(int from) {
        param = new PackersRequest(from);
    }

    @Override
    public Observable<PackersListModel> load(PackersRequest params) {
        return PackersListManager.getInstance().loadPackers(params);
    }
}
