/*
 * Loads pages of recent home items from a HomeRecentRepository and hands them to a FeedPageView.
 * Each loadPage clears the previous subscription first, so only the latest page request reaches
 * the view. Page 1 counts as the first page and page 2 as a refresh. Loads that are not refreshes
 * post a PositionState event on success and on failure, while refresh failures are only logged.
 * release clears both the repository and the pending subscription.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.feed.contract.FeedPageView;
import com.quavatro.cyvozo.business.main.home.feed.contract.FeedRepository;
import com.quavatro.cyvozo.business.main.home.model.HomeRecentRepository;
import com.quavatro.cyvozo.business.main.home.ui.state.PositionState;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class HomeRecentPresenter {

    private FeedRepository repository;
    private FeedPageView view;

    public HomeRecentPresenter(FeedPageView view) {
        this.view = view;
        this.repository = new HomeRecentRepository();
    }

    /**
     * The composite is reused across loads. Its clear unsubscribes the current members but, unlike
     * unsubscribe, leaves the composite able to accept new ones.
     */
    CompositeSubscription subscription = new CompositeSubscription();

    public void loadPage(int page) {

        // Page 1 gives firstPage true and refresh false, so on success loading is hidden and a
        // PositionState(1) event is posted. Page 2 gives refresh true, so no event is posted,
        // loading is left as it is, and an error skips showError. Page 3 and later take neither
        // branch.
        boolean refresh = page == 2;
        boolean firstPage = page == 1;

        if(this.subscription != null && this.subscription.hasSubscriptions()) {
            this.subscription.clear();
        }

        this.subscription.add(
            requestPage(page, refresh).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handlePage((ArrayList<ListItem>) o);
                }

                @Override
                public void onError(Throwable throwable) {

                    if(!refresh) {
                        EventBus.getDefault().post(new PositionState(1, true));
                    }

                    AppLogger.e("home requestPageData error  ");

                    if(throwable != null) {
                        AppLogger.e("home requestPageData error msg=  " + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                    if(!refresh) {
                        view.showError();
                    }
                }

                @Override
                public void onCompleted() {

                }

                public void handlePage(ArrayList<ListItem> items) {

                    if(!refresh) {
                        EventBus.getDefault().post(new PositionState(1));
                    }

                    if(firstPage) {
                        view.hideLoading();
                    }

                    view.showPage(items, refresh);
                }
            })
        );
    }

    private Observable<ArrayList<ListItem>> requestPage(int page, boolean refresh) {

        return repository.loadPage(page);
    }

    public void release() {
        if(repository != null) {
            repository.clear();
            repository = null;
        }
        if(subscription != null && subscription.hasSubscriptions()) {
            subscription.clear();
        }
    }

}
