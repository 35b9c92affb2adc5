/*
 * Declares the headline view that HomeHeadlinePresenter drives: headline items, the publish
 * control's enabled state, and an empty state.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface HomeHeadlineContract {

    interface HomeHeadlineView {

        void showHeadlines(ArrayList<ListItem> item);

        void setPublishEnable(boolean enable);

        void showEmpty();
    }
}
