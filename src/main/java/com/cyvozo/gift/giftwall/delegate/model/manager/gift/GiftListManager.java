/*
 * Loads the gift list for a live session. loadGiftList asks UserGiftRequest for the user gifts
 * with a fixed business type of 201 and the live uid and id from the parameter. It then maps each
 * HTTP response to its payload, or to null when the response is not marked successful. One lazily
 * created instance serves all callers.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.gift;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Func1;
import rx.Observable;

/**
 * 礼物列表
 */
public class GiftListManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile GiftListManager instance;

    private GiftListManager() {

    }

    public static GiftListManager getInstance() {
        if (instance == null) {
            synchronized (GiftListManager.class) {
                // The second null check under the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new GiftListManager();
                }
            }
        }
        return instance;
    }

    public Observable<GiftListModel> loadGiftList(final GiftListParam param) {
        // param must not be null; its liveUid and liveId are passed on unchanged.
        Observable<ModelHttpResponse<GiftListModel>> observable = UserGiftRequest.requestUserGifts(201, param.liveUid, param.liveId);
        return observable.map(new Func1() {
            @Override
            public Object call(Object o) {
                return toGiftListModel((ModelHttpResponse) o);
            }

            public GiftListModel toGiftListModel(ModelHttpResponse<GiftListModel> data) {
                if (data.success) {
                    return data.getData();
                } else {
                    // A failed response becomes a null item in the stream, not an error, so
                    // subscribers have to handle null.
                    return null;
                }
            }
        });
    }
}
