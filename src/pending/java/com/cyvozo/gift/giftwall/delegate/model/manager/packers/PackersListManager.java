package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.b.g;
import rx.d_2;

public final class PackersListManager {

    /**
     * volatile keeps the double-checked lock in getInstance from publishing a partly constructed
     * instance.
     */
    private static volatile PackersListManager instance;

    private PackersListManager() {

    }

    public static PackersListManager getInstance() {
        if (instance == null) {
            synchronized (PackersListManager.class) {
                // Checked again inside the lock so concurrent first calls create a single
                // instance.
                if (instance == null) {
                    instance = new PackersListManager();
                }
            }
        }
        return instance;
    }

    /**
     * request must be non-null and only its from value is sent. A failed response yields a null
     * model instead of an error.
     */
    public d_2<PackersListModel> loadPackers(PackersRequest request) {
        d_2<HttpResponse2<PackersListModel>> observable = PackersNetManager.requestPackers(request.getFrom());
        return observable.e(new g() {
            @Override
            public Object call(Object o) {
                return toPackersListModel((HttpResponse2) o);
            }

            public PackersListModel toPackersListModel(HttpResponse2<PackersListModel> data) {
                if (data.success) {
                    return data.getData();
                } else {
                    return null;
                }
            }
        });
    }


}
