/*
 * Keeps one eagerly created, process-wide emoji list together with the live id it was fetched for.
 * EmojiListRepository fills it on every successful request.
 */
package com.quavatro.cyvozo.http;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.req.EmojiListModel;

import rx.Observable;
import rx.functions.Action1;

public class EmojiListCache {

    private static EmojiListCache instance = new EmojiListCache();

    private EmojiListModel cachedList;
    private String lastLiveId = "0";

    public static EmojiListCache getInstance() {
        return instance;
    }

    public void updateCache(EmojiListModel data, String liveId) {
        cachedList = data;
        lastLiveId = liveId;
    }

    public Observable<EmojiListModel> fetchEmojiList(final String liveId) {
        // With no cached list, or an empty one, the caller waits on a network fetch, which also
        // fills the cache.
        if (cachedList == null || CollectionUtils.isEmpty(cachedList.data)) {
            return EmojiListRepository.fetchEmojiList(liveId, UserManager.getInstance().getUid());
        }
        // For a different live id, the cached list is returned at once while a refresh runs with
        // its results ignored; a successful refresh replaces the cache. For example, with a cache
        // for "12", a request for "34" returns the "12" list now.
        if (!TextUtils.equals(lastLiveId, liveId)) {
            requestEmojiList(liveId).subscribe(new Action1<EmojiListModel>() {
                @Override
                public void call(EmojiListModel model) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
        return Observable.just(cachedList);
    }

    public Observable<EmojiListModel> requestEmojiList(String liveId) {
        return EmojiListRepository.fetchEmojiList(liveId, UserManager.getInstance().getUid());
    }

    public void resetCache() {
        // Keeps the list but marks it as fetched for "0", so the next fetch for any other id
        // returns it and starts a refresh.
        lastLiveId = "0";
    }
}
