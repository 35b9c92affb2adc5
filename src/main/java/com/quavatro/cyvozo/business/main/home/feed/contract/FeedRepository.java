package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

import rx.Observable;

public interface FeedRepository {

    /**
     * HomeRecentPresenter treats page 1 as first and page 2 as refresh.
     */
    Observable<ArrayList<ListItem>> loadPage(int page);

    void clear();

}
