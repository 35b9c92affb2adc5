/*
 * Declares what a home feed screen shows: pages of ListItems, single items, and loading, error and
 * empty states, along with an attachment check.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface HomeFeedView {

    void hideLoading();

    /**
     * HomeFeedPresenter passes refresh true only for page 2.
     */
    void showPage(ArrayList<ListItem> items, boolean refresh);

    void showError();

    void showEmpty();

    void showItem(ListItem item);

    boolean isAttached();

}
