/*
 * Runs the default-list and keyword room searches and hands each resulting list to a
 * SearchPkRoomCallback on the Android main thread, tagged "pk_room_default" or "pk_room_search".
 * Every subscription goes into one CompositeSubscription, so release() can cancel all in-flight
 * requests at once. Errors are only logged, and the callback hears about successes only.
 */
package com.quavatro.cyvozo.business.room.pk.search;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.pk.model.SearchPkRoomRepositoryImpl;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;
import com.quavatro.cyvozo.business.room.pk.search.contract.SearchPkRoomCallback;
import com.quavatro.cyvozo.business.room.pk.search.contract.SearchPkRoomRepository;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class SearchPkRoomPresenter {

    /**
     * In RxJava 1, a CompositeSubscription that has been unsubscribed immediately unsubscribes
     * anything added to it later, so requests started after release() never deliver.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private SearchPkRoomCallback callback;
    private SearchPkRoomRepository repository = new SearchPkRoomRepositoryImpl();

    public SearchPkRoomPresenter(SearchPkRoomCallback callback) {
        this.callback = callback;
    }

    public void loadDefaultPkRooms(String liveId, int uid) {
        // A null or empty liveId, or uid 0, skips the request after logging, and the callback is
        // never invoked, so the UI gets no list at all in that case.
        if (TextUtils.isEmpty(liveId) || uid == 0) {
            AppLogger.log("reqDefaultPkRoom: liveid is null, uid=" + uid);
            return;
        }

        Observable<List<SearchPkRoomModel>> observable = repository.loadDefaultPkRooms(liveId, uid);
        // The raw Subscriber makes onNext take Object, hence the cast below. The list is never
        // null because the repository substitutes an empty one.
        subscriptions.add(observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppLogger.e("SearchPkRoom reqDefaultPkRoom error:" + e.getMessage());
            }

            @Override
            public void onNext(Object object) {
                onResult((List<SearchPkRoomModel>)object);
            }

            public void onResult(List<SearchPkRoomModel> searchPkRoomModel) {
                AppLogger.logValues("SearchPkRoom reqDefaultPkRoom success, request searchPkRoomModel: ", searchPkRoomModel.size());
                callback.onSearchResult(searchPkRoomModel, "pk_room_default");
            }
        }));
    }

    /**
     * Unlike loadDefaultPkRooms, there is no input check here, so an empty or null keyword is
     * still sent as a request.
     */
    public void searchPkRooms(String keyword) {
        Observable<List<SearchPkRoomModel>> observable = repository.searchPkRooms(keyword);
        subscriptions.add(observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppLogger.e("SearchPkRoom reqSearchPkRoom error:" + e.getMessage());
            }

            @Override
            public void onNext(Object object) {
                onResult((List<SearchPkRoomModel>)object);
            }

            public void onResult(List<SearchPkRoomModel> searchPkRoomModel) {
                AppLogger.logValues("SearchPkRoom reqSearchPkRoom success, request searchPkRoomModel: ", searchPkRoomModel.size());
                callback.onSearchResult(searchPkRoomModel, "pk_room_search");
            }
        }));
    }

    /**
     * Unsubscribes the shared holder and drops the callback; the callback is only set in the
     * constructor, so release() cannot be undone.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (callback != null) {
            callback = null;
        }
    }
}
