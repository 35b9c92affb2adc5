/*
 * Loads the home live feed in pages and keeps it up to date. The first request resets all state
 * and records the smallest positive and the largest sync_key seen. loadNextPage then asks for
 * content since the smallest key, and fetchUpdates asks for content before the largest. Each maps
 * lives to ListItems on an io thread and delivers them on the main thread. Between pages,
 * onPageEnd runs a timer that fetches updates into HomeHolderQueue while it is low and posts
 * EmptyMarker; the first response's expiry value sets both the timer's period and the low level.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedModel;
import com.quavatro.cyvozo.business.main.home.feed.contract.Pageable;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHolder;
import com.quavatro.cyvozo.business.main.home.ui.state.EmptyMarker;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFeedRepository implements HomeFeedModel {
    /**
     * Latest first-page or update response.
     */
    private HomeContentResultModel firstResult;
    /**
     * Latest first-page or next-page response; hasMore reads it.
     */
    private HomeContentResultModel lastResult;

    private Pageable feedView;
    private Subscription refreshSubscription;

    /**
     * Largest sync_key seen and the start key for fetchUpdates; the io-thread mapping writes it.
     */
    private volatile long maxSyncKey;
    /**
     * Smallest positive sync_key seen and the start key for loadNextPage; 0 means none has been
     * seen yet.
     */
    private volatile long minSyncKey;
    /**
     * Taken from the first response's expire_in; a value above 0 turns on the refresh in onPageEnd
     * and sets its period in seconds.
     */
    private int expireSeconds;
    private boolean loading;

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean hasCache() {
        return this.expireSeconds > 0;
    }

    /**
     * Sets 5 s, so hasCache becomes true and onPageEnd schedules refreshes; the next first
     * response overwrites it.
     */
    @Override
    public void reset() {
        this.expireSeconds = 5;
    }

    public HomeFeedRepository(Pageable pageable) {
        this.feedView = pageable;
    }

    /**
     * Clears keys, results and queued holders and cancels the timer. feedView stays null
     * afterwards.
     */
    @Override
    public void cancel() {
        resetState();
        resetAndClearHolders();
        this.feedView = null;
    }

    /**
     * True while a refresh timer from onPageEnd is scheduled, whatever the feed holds.
     */
    @Override
    public boolean isEmpty() {
        return refreshSubscription != null;
    }

    /**
     * Also resets the HomeFeedHolder toggles that convertLives uses to set bgIndex.
     */
    private void resetState() {
        this.firstResult = null;
        this.lastResult = null;
        this.maxSyncKey = 0;
        this.minSyncKey = 0;
        this.expireSeconds = 0;
        loading = false;
        HomeFeedHolder.resetToggles();
    }

    /**
     * page is not used; every call reloads the first page from scratch.
     */
    @Override
    public Observable<ArrayList<ListItem>> requestPage(int page) {
        return fetchFirstPage(page).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Results replace lastResult and can lower minSyncKey further, which moves the start of the
     * next page.
     */
    @Override
    public Observable<ArrayList<ListItem>> loadNextPage() {
        return HomeContentNetManager.getHomeContentSince(minSyncKey)
                .observeOn(Schedulers.io())
                .map(new Func1<ModelHttpResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(ModelHttpResponse<HomeContentResultModel> data) {
                        return handleMoreResult(data);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * defaultIfEmpty makes a request that completes without a value emit null instead.
     */
    public Observable<ArrayList<ListItem>> fetchUpdates() {
        return HomeContentNetManager.getHomeContentBefore(maxSyncKey)
                .observeOn(Schedulers.io())
                .map(new Func1<ModelHttpResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(ModelHttpResponse<HomeContentResultModel> data) {
                        return handleUpdateResult(data);
                    }
                })
                .defaultIfEmpty(null)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stays false until a positive sync_key has been seen, because minSyncKey is where the next
     * page starts.
     */
    @Override
    public boolean hasMore() {
        return lastResult != null && lastResult.hasMore() && minSyncKey != 0;
    }

    /**
     * Clears the holder queue and cancels the timer before requesting, so nothing queued for the
     * old feed remains.
     */
    private Observable<ArrayList<ListItem>> fetchFirstPage(int page) {
        resetAndClearHolders();
        return HomeContentNetManager.getHomeContent()
                .observeOn(Schedulers.io())
                .map(new Func1<ModelHttpResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(ModelHttpResponse<HomeContentResultModel> data) {
                        return handleFirstResult(data);
                    }
                });
    }

    /**
     * State is reset only when data arrives; a null response leaves keys and results as they were
     * and gives an empty list.
     */
    private ArrayList<ListItem> handleFirstResult(ModelHttpResponse<HomeContentResultModel> data) {
        ArrayList<ListItem> viewModels = new ArrayList<>();
        if (data != null && data.getData() != null) {
            resetState();
            firstResult = data.getData();
            lastResult = data.getData();
            expireSeconds = lastResult.expire_in;

            if (!CollectionUtils.isEmpty(lastResult.lives)) {
                viewModels.addAll(convertLives(lastResult.lives, false));
            }
        }
        return viewModels;
    }

    private ArrayList<ListItem> handleMoreResult(ModelHttpResponse<HomeContentResultModel> data) {
        ArrayList<ListItem> viewModels = new ArrayList<>();
        if (data != null && data.getData() != null) {
            lastResult = data.getData();
            if (!CollectionUtils.isEmpty(lastResult.lives)) {
                viewModels.addAll(convertLives(lastResult.lives, false));
            }
        }
        return viewModels;
    }

    private ArrayList<ListItem> handleUpdateResult(ModelHttpResponse<HomeContentResultModel> data) {
        ArrayList<ListItem> viewModels = new ArrayList<>();
        if (data != null && data.getData() != null) {
            firstResult = data.getData();
            if (!CollectionUtils.isEmpty(firstResult.lives)) {
                viewModels.addAll(convertLives(firstResult.lives, true));
            }
        }
        return viewModels;
    }

    /**
     * Every call widens the key range across all responses since the last reset. Example: keys 0,
     * 30, 20, 40 starting from 0 and 0 leave minSyncKey 20 and maxSyncKey 40, since 0 never
     * becomes the minimum. followOld picks the toggle for bgIndex: A for first and next pages, B
     * for updates.
     */
    private ArrayList<ListItem> convertLives(ArrayList<LiveModel> lives, boolean followOld) {
        ArrayList<ListItem> viewModels = new ArrayList<>();
        if (!CollectionUtils.isEmpty(lives)) {
            for (LiveModel liveModel : lives) {
                maxSyncKey = liveModel.sync_key > maxSyncKey ? liveModel.sync_key : maxSyncKey;
                if (minSyncKey == 0 && liveModel.sync_key != 0) {
                    minSyncKey = liveModel.sync_key;
                }

                if (liveModel.sync_key < minSyncKey && liveModel.sync_key > 0) {
                    minSyncKey = liveModel.sync_key;
                }

                if (!followOld) {
                    liveModel.bgIndex = HomeFeedHolder.toggleFlagA();
                } else {
                    liveModel.bgIndex = HomeFeedHolder.toggleFlagB();
                }

                viewModels.add(new ListItem(2, liveModel));
            }
        }
        return viewModels;
    }

    /**
     * Always cancels the previous timer first, so only one refresh timer exists.
     */
    @Override
    public void onPageEnd() {
        onPageStart();

        // An expire_in of 0 or less leaves expireSeconds at 0, so no refresh is scheduled.
        if (!hasCache()) return;

        // After the expiry delay, fetch newer lives if the holder queue is running low
        refreshSubscription = Observable.interval(expireSeconds, TimeUnit.SECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long time) {
                        // needMore(5) is true for up to 10 queued items, so with expire_in 5 a
                        // fetch runs every 5 s only while the queue holds 10 or fewer.
                        return HomeHolderQueue.getInstance().needMore(expireSeconds);
                    }
                })
                .flatMap(new Func1<Long, Observable<ArrayList<ListItem>>>() {
                    @Override
                    public Observable<ArrayList<ListItem>> call(Long needQueue) {
                        // flatMap lets a slow fetch overlap the fetch of the next tick.
                        return fetchUpdates();
                    }
                })
                .subscribe(new Action1<ArrayList<ListItem>>() {
                    @Override
                    public void call(ArrayList<ListItem> viewModels) {
                        // An empty update changes nothing. Otherwise the items are queued, and
                        // EmptyMarker is posted when the view's timer loop is not running or the
                        // view is gone.
                        if (CollectionUtils.isEmpty(viewModels)) return;

                        HomeHolderQueue.getInstance().offerHolders(viewModels);
                        if (feedView != null) {
                            if (!feedView.isTimerLoopRunning()) {
                                EventBus.getDefault().post(new EmptyMarker());
                            }
                        } else {
                            EventBus.getDefault().post(new EmptyMarker());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed update ends this refresh; the next onPageEnd schedules another.
                    }
                });
    }

    /**
     * Only stops the refresh timer; queued holders stay.
     */
    @Override
    public void onPageStart() {
        cancelRefresh();
    }

    private void resetAndClearHolders() {
        cancelRefresh();
        HomeHolderQueue.getInstance().clearHolders();
    }

    private void cancelRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }
}
