package com.quavatro.cyvozo.business.user.search.model.facade;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;

import java.util.List;

import rx.Observable;

/**
 * Search history as the new search screen reads it; the same store as
 * model.manager.SearchDataManager, so both screens see one history.
 */
public class SearchDataManager {

    private static final SearchDataManager INSTANCE = new SearchDataManager();

    private SearchDataManager() {
    }

    public static SearchDataManager getInstance() {
        return INSTANCE;
    }

    /** Newest first, delivered on the main thread. */
    public Observable<List<SearchHistoryModel>> loadHistory() {
        return com.quavatro.cyvozo.business.user.search.model.manager.SearchDataManager.getInstance().getSearchHistory();
    }
}
