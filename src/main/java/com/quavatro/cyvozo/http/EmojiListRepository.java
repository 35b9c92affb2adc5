/*
 * Turns the raw emoji-list request into a stream of list models: responses pass a filter,
 * successful ones are written to EmojiListCache, and the payload is unwrapped.
 */
package com.quavatro.cyvozo.http;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.req.EmojiListModel;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 表情列表数据仓库
 */
public class EmojiListRepository {

    public static Observable<EmojiListModel> fetchEmojiList(final String liveId, int uid) {
        return EmojiListRequest.createEmojiListRequest(liveId, uid)
                .filter(new Func1<ModelHttpResponse<EmojiListModel>, Boolean>() {
                    @Override
                    public Boolean call(ModelHttpResponse<EmojiListModel> response) {
                        // Failed responses, and ones with a null or empty list, are dropped, so
                        // the stream then completes without emitting anything.
                        return response.isSuccess() && response.getData() != null
                                && !CollectionUtils.isEmpty(response.getData().data);
                    }
                })
                .doOnNext(new Action1<ModelHttpResponse<EmojiListModel>>() {
                    @Override
                    public void call(ModelHttpResponse<EmojiListModel> response) {
                        // Only responses that passed the filter reach the cache, so an empty
                        // result never replaces a cached list.
                        EmojiListCache.getInstance().updateCache(response.getData(), liveId);
                    }
                })
                .map(ModelHttpResponse::getData);
    }
}
