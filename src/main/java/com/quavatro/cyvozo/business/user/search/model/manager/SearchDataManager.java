package com.quavatro.cyvozo.business.user.search.model.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.model.facade.SearchHistoryFacade;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Search history of the signed-in user. Saves, clears and loads run one after another on one
 * background thread, in the order they were asked for, so a load asked for after a clear sees the
 * cleared list.
 */
public class SearchDataManager {

    private static volatile SearchDataManager instance;

    private final SearchHistoryFacade facade = new SearchHistoryFacade();
    private final Scheduler scheduler;

    private SearchDataManager() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        scheduler = Schedulers.from(executor);
    }

    public static SearchDataManager getInstance() {
        if (instance == null) {
            synchronized (SearchDataManager.class) {
                if (instance == null) {
                    instance = new SearchDataManager();
                }
            }
        }
        return instance;
    }

    /** Stores a keyword as the newest history entry; an empty keyword is dropped. */
    public void saveHistory(final String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        final SearchHistoryModel model = new SearchHistoryModel();
        model.otherId = System.currentTimeMillis();
        model.uid = UserManager.getInstance().getUid();
        model.title = title;
        model.millisecond = System.currentTimeMillis();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return facade.saveHistory(model);
            }
        }).subscribeOn(scheduler).subscribe(new DefaultSubscriber<Boolean>("saveSearchHistory"));
    }

    /** Moves an entry that was used again to the top of the history. */
    public void updateHistory(String title) {
        saveHistory(title);
    }

    public void clearHistory() {
        final int uid = UserManager.getInstance().getUid();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                facade.deleteHistory(uid);
                return true;
            }
        }).subscribeOn(scheduler).subscribe(new DefaultSubscriber<Boolean>("clearSearchHistory"));
    }

    /** Newest first, delivered on the main thread; null when the database is not open. */
    public Observable<List<SearchHistoryModel>> getSearchHistory() {
        final int uid = UserManager.getInstance().getUid();
        return Observable.fromCallable(new Callable<List<SearchHistoryModel>>() {
            @Override
            public List<SearchHistoryModel> call() {
                return facade.queryHistory(uid);
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }
}
