/*
 * Process-wide singleton that loads a user's gift list over the network and falls back to
 * GiftListCache. On a successful response with a result, load stores it under the user code and
 * emits it. Otherwise it emits whatever the cache holds for that code, which may be null.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.util.GiftWallTrackUtil;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.functions.Func1;

public final class GiftListRepository {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GiftListRepository instance;
    private GiftListCache cache;

    private GiftListRepository() {
        cache = new GiftListCache();
    }

    public static GiftListRepository getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (GiftListRepository.class) {
                if (instance == null) {
                    instance = new GiftListRepository();
                }
            }
        }
        return instance;
    }

    public Observable<GiftListModel> load(final GiftListParam params) {
        final String trackCode = params.userCode;
        // The user code is converted to a business type for the request, while the raw user code
        // stays the cache key.
        return GiftListApi.getUserGifts(GiftWallTrackUtil.toTrackCode(trackCode), params.liveUid, params.liveId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return extractGiftList((ModelHttpResponse<GiftListModel>) o);
                    }

                    // 请求成功时更新缓存，否则返回缓存中的数据
                    public GiftListModel extractGiftList(ModelHttpResponse<GiftListModel> response) {
                        // A failed response or a null result does not overwrite cached data, so
                        // the last good list remains available.
                        if (response.isSuccess() && response.getResult() != null) {
                            cache.saveGiftList(trackCode, response.getResult());
                            return response.getResult();
                        }
                        return cache.getGiftList(trackCode);
                    }
                });
    }
}
