package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface FeedPageView {

    void hideLoading();

    /**
     * refresh is true only when page 2 was requested.
     */
    void showPage(ArrayList<ListItem> items, boolean refresh);

    void showError();

    /**
     * Clears the page's list state before a reload; views with nothing to reset ignore it.
     */
    default void resetState() {}
}
