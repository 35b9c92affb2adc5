/*
 * Declares a paged feed source whose page requests and next-page loads return RxJava 1 Observables
 * of ListItems. It also answers queries for loading, cache, emptiness and more pages.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

import rx.Observable;

public interface HomeFeedModel {
    Observable<ArrayList<ListItem>> requestPage(int page);

    boolean isLoading();

    boolean hasCache();

    void reset();

    void cancel();

    boolean isEmpty();

    Observable<ArrayList<ListItem>> loadNextPage();

    boolean hasMore();

    void onPageEnd();

    void onPageStart();
}
