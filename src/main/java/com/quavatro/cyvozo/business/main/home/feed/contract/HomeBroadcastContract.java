/*
 * Groups the view contract that GiftBroadcastPresenter drives: a full list through showItems,
 * single items through showItem, and an error state.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface HomeBroadcastContract {

    interface HomeBroadcastView {

        void showItems(ArrayList<ListItem> item);

        void showError();

        void showItem(ListItem item);

        /**
         * GiftBroadcastPresenter checks this only before showing single items.
         */
        boolean isAttached();
    }
}
