/*
 * Loads headline broadcasts and a publish-enable flag from HomeContentNetManager and pushes them
 * to a headline view. The constructor starts load at once. Each load first releases any earlier
 * subscriptions, so at most one pair of requests is live, and release must be called to stop them.
 * Headlines reach the view as type-6 ListItems. A missing model or data, or a load error, shows
 * the empty state, and a publish error disables publishing.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeHeadlineContract;
import com.quavatro.cyvozo.business.main.home.model.HomeContentNetManager;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel.HomeBroadcastItemData;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

import rx.Subscription;

public class HomeHeadlinePresenter {

    private HomeHeadlineContract.HomeHeadlineView view;
    private Subscription loadSubscription;
    private Subscription publishSubscription;

    public HomeHeadlinePresenter(HomeHeadlineContract.HomeHeadlineView view) {
        this.view = view;
        load();
    }

    public void load() {

        // Unsubscribing first keeps a repeated load from leaving the previous requests' callbacks
        // active.
        release();

        loadSubscription = HomeContentNetManager
            .getTopBroadcasts()
            .subscribe((model) -> onHeadlineLoaded(model), (error) -> onHeadlineError(error));

        publishSubscription = HomeContentNetManager
            .enterGameBubble()
            .subscribe((enabled) -> onPublishEnableChanged(enabled), (error) -> onPublishError(error));

    }

    private void onHeadlineLoaded(HomeBroadcastContentModel model) {

        if(model != null && model.data != null) {

            ArrayList<HomeBroadcastItemData> broadcasts = model.data.headLineBroadcasts;

            view.showHeadlines(toListItems(broadcasts));

        } else {
            view.showEmpty();
        }
    }

    private void onHeadlineError(Throwable error) {
        AppLogger.e(error.getMessage());
        view.showEmpty();
    }

    private void onPublishEnableChanged(Boolean enable) {
        if(view != null) {
            view.setPublishEnable(enable);
        }
    }

    /**
     * Any failure of the publish-state request sets publishing to disabled rather than leaving it
     * as it was.
     */
    private void onPublishError(Throwable error) {
        if(view != null) {
            view.setPublishEnable(false);
        }
    }

    /**
     * Headlines use item type 6, while GiftBroadcastPresenter uses 5.
     */
    private ArrayList<ListItem> toListItems(ArrayList<HomeBroadcastItemData> gifts) {

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for(HomeBroadcastItemData g : gifts) {
            items.add(new ListItem(6, g));
        }

        return items;
    }

    public void release() {

        // Each field is nulled after unsubscribing, so a second release call skips it.
        if(loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if(publishSubscription != null) {
            publishSubscription.unsubscribe();
            publishSubscription = null;
        }
    }
}
