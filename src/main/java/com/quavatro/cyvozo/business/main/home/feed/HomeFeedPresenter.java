/*
 * Drives paged loading of the home feed for a HomeFeedView and acts as the Pageable that its
 * HomeFeedRepository is built with. loadPage picks a request by page number and replaces any
 * earlier load. After each result or failure it may ask the model for more through onPageEnd. A
 * separate one-second timer, started only when the model has cache, polls HomeHolderQueue for
 * single items and shows them while the view is attached. reset stops the timer and calls
 * onPageStart; release also cancels and drops the model.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedModel;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedView;
import com.quavatro.cyvozo.business.main.home.feed.contract.Pageable;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedRepository;
import com.quavatro.cyvozo.business.main.home.model.HomeHolderQueue;
import com.quavatro.cyvozo.business.main.home.ui.state.PositionState;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeFeedPresenter implements Pageable {
    /**
     * Holds only the current page load. loadPage clears it before adding a new one, so a
     * superseded load cannot reach the view.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();
    private HomeFeedModel model;
    private HomeFeedView view;
    private Subscription timerSubscription;

    public HomeFeedPresenter(HomeFeedView itemView) {
        this.view = itemView;
        // The repository is given this presenter as its Pageable.
        this.model = new HomeFeedRepository(this);
    }

    public void loadPage(final int page) {
        // Page 2 is the refresh case and loads through loadNextPage; every other page goes to
        // requestPage. For example, page 1 calls requestPage(1) and, as the first page, calls
        // showEmpty before showPage; page 3 calls requestPage(3).
        boolean refresh = page == 2;
        boolean first = page == 1;
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        subscriptions.add(createFeedObservable(page, refresh)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Non-refresh loads post a PositionState with true as its second argument
                        // on failure, and the plain PositionState(0) on success.
                        if (!refresh) {
                            EventBus.getDefault().post(new PositionState(0, true));
                        }
                        AppLogger.e("home requestPageData error  ");
                        if (e != null) {
                            AppLogger.e("home requestPageData error msg=  " + e.getMessage());
                            e.printStackTrace();
                        }
                        // After a failed non-refresh load, cached data triggers another onPageEnd.
                        // Without cache, a non-empty model is reset first, and loadMoreIfNeeded
                        // then checks for emptiness again. An empty model is left alone.
                        if (!refresh && view != null && model != null) {
                            view.hideLoading();
                            if (model.hasCache()) {
                                loadMoreIfNeeded();
                            } else if (!model.isEmpty()) {
                                model.reset();
                                loadMoreIfNeeded();
                            }
                        }
                    }

                    @Override
                    public void onNext(Object items) {
                        handleFeedPage((ArrayList<ListItem>) items);
                    }

                    public void handleFeedPage(final ArrayList<ListItem> items) {
                        if (!refresh) {
                            EventBus.getDefault().post(new PositionState(0));
                        }
                        if (first) {
                            view.showEmpty();
                        }
                        view.showPage(items, refresh);
                        // The same follow-up as on failure, except that without cache the reset
                        // happens only for an empty non-refresh page.
                        if (model.hasCache()) {
                            loadMoreIfNeeded();
                        } else if (!refresh && CollectionUtils.isEmpty(items) && !model.isEmpty()) {
                            model.reset();
                            loadMoreIfNeeded();
                        }
                    }
                }));
    }

    private Observable<ArrayList<ListItem>> createFeedObservable(final int page, boolean isRefresh) {
        if (isRefresh) {
            return this.model.loadNextPage();
        } else {
            return this.model.requestPage(page);
        }
    }

    /**
     * Returns the model's hasMore().
     */
    public boolean hasMorePages() {
        return this.model.hasMore();
    }

    /**
     * Returns the model's isLoading().
     */
    public boolean isLoading() {
        return this.model.isLoading();
    }

    /**
     * True only when a view is set and reports itself attached. The timer checks this both before
     * polling and again on the main thread.
     */
    public boolean isViewAttached() {
        return this.view != null && this.view.isAttached();
    }

    public void startTimerLoop() {
        // Without cache, the timer is not started and timerSubscription stays as it was.
        if (!this.model.hasCache()) {
            return;
        }
        // Ticks every second, starting one second after start. The map runs before observeOn, and
        // a detached view yields null instead of polling, so no holder is taken from
        // HomeHolderQueue while the view is detached.
        timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .map(tick -> {
                    if (!isViewAttached()) {
                        return null;
                    }
                    return HomeHolderQueue.getInstance().pollHolder();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("startTimerLoopFeedConsumer error " + (e == null ? "" : e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTimerItem((ListItem) o);
                    }

                    public void handleTimerItem(ListItem item) {
                        if (view == null) {
                            return;
                        }
                        // On the main thread, a null item for an attached view is ignored. If the
                        // view has detached since the poll, showError is called on every tick
                        // until the loop stops.
                        if (isViewAttached()) {
                            if (item != null) {
                                view.showItem(item);
                            }
                        } else {
                            view.showError();
                        }
                    }
                });
    }

    public void stopTimerLoop() {
        if (this.timerSubscription != null) {
            this.timerSubscription.unsubscribe();
            this.timerSubscription = null;
        }
    }

    /**
     * Reports whether the timer loop is running.
     */
    @Override
    public boolean isTimerLoopRunning() {
        return this.timerSubscription != null;
    }

    /**
     * Stops the timer and tells the model onPageStart; the current page subscription is not
     * cleared here.
     */
    public void reset() {
        stopTimerLoop();
        cancelPending();
    }

    private void loadMoreIfNeeded() {
        // Asks for more only when a model exists and is not empty.
        if (this.model != null && !this.model.isEmpty()) {
            this.model.onPageEnd();
        }
    }

    private void cancelPending() {
        if (this.model != null) {
            this.model.onPageStart();
        }
    }

    /**
     * Runs reset first so that onPageStart reaches the model before it is cancelled and dropped,
     * then clears any pending page load.
     */
    public void release() {
        reset();
        if (this.model != null) {
            this.model.cancel();
            this.model = null;
        }
        if (this.subscriptions.hasSubscriptions()) {
            this.subscriptions.clear();
        }
    }
}
