/*
 * Thin pass-through to a SearchHistoryDaoImpl created in the constructor; it fixes the query limit
 * for callers.
 */
package com.quavatro.cyvozo.business.user.search.model.facade;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryDao;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryDaoImpl;

import java.util.List;

/**
 * 是对于SearchHistoryDao的一个代理
 */
public class SearchHistoryFacade {

    private SearchHistoryDao dao;

    public SearchHistoryFacade() {
        dao = new SearchHistoryDaoImpl();
    }

    /**
     * 最多返回二十条历史记录
     */
    public List<SearchHistoryModel> queryHistory(int uid) {
        // 20 matches what a save keeps per user: the 19 retained rows plus the new entry.
        return dao.queryHistory(uid, 20);
    }

    public boolean saveHistory(SearchHistoryModel model) {
        return dao.saveHistory(model);
    }

    public void deleteHistory(int uid) {
        dao.deleteHistory(uid);
    }
}
