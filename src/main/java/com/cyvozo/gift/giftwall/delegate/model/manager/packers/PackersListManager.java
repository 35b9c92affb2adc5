/*
 * Loads the backpack list. loadPackers passes the request's from value to PackersNetManager and
 * maps each response to its payload, or to null when it is not marked successful. One lazily
 * created instance is shared by all callers.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Func1;
import rx.Observable;

public final class PackersListManager {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile PackersListManager instance;

    private PackersListManager() {

    }

    public static PackersListManager getInstance() {
        if (instance == null) {
            synchronized (PackersListManager.class) {
                if (instance == null) {
                    instance = new PackersListManager();
                }
            }
        }
        return instance;
    }

    public Observable<PackersListModel> loadPackers(PackersRequest request) {
        // request must not be null; only its from value reaches the network call.
        Observable<ModelHttpResponse<PackersListModel>> observable = PackersNetManager.requestPackers(request.getFrom());
        return observable.map(new Func1() {
            @Override
            public Object call(Object o) {
                return toPackersListModel((ModelHttpResponse) o);
            }

            public PackersListModel toPackersListModel(ModelHttpResponse<PackersListModel> data) {
                if (data.success) {
                    return data.getData();
                } else {
                    // A failed response is emitted as a null item, so subscribers must check for
                    // null.
                    return null;
                }
            }
        });
    }


}
