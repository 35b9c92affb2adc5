package com.cyvozo.gift.giftwall.delegate.model.manager.gift;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.b.g;
import rx.d_2;

/**
 * 礼物列表
 */
public class GiftListManager {

    /**
     * volatile keeps the double-checked lock in getInstance from handing another thread a partly
     * built instance.
     */
    private static volatile GiftListManager instance;

    private GiftListManager() {

    }

    public static GiftListManager getInstance() {
        if (instance == null) {
            synchronized (GiftListManager.class) {
                // Checked again under the lock so two threads racing past the first check still
                // build only one instance.
                if (instance == null) {
                    instance = new GiftListManager();
                }
            }
        }
        return instance;
    }

    /**
     * param must be non-null. An unsuccessful response becomes a null model rather than an error,
     * so subscribers must expect null.
     */
    public d_2<GiftListModel> loadGiftList(final GiftListParam param) {
        d_2<HttpResponse2<GiftListModel>> observable = UserGiftRequest.requestUserGifts(201, param.liveUid, param.liveId);
        return observable.e(new g() {
            @Override
            public Object call(Object o) {
                return toGiftListModel((HttpResponse2) o);
            }

            public GiftListModel toGiftListModel(HttpResponse2<GiftListModel> data) {
                if (data.success) {
                    return data.getData();
                } else {
                    return null;
                }
            }
        });
    }
}
