/*
 * Loads score data, held as a GiftListModel, and pushes it to the gift wall view through
 * setScoreData. load() reads the request stored in the loader, and loadScore replaces any previous
 * subscription with the new one. onStop clears the subscription, so a response that arrives after
 * stop is dropped. A null result and a failure both reach the view as setScoreData(null).
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import com.cyvozo.gift.base.WeakRefHolder;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.ScoreContract;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.cyvozo.gift.giftwall.delegate.model.manager.gift.GiftListProvider;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ScorePresenter extends WeakRefHolder<GiftWallView> implements ScoreContract.ScorePresenterApi {
    private ScoreContract.ScoreLoader scoreLoader;
    /**
     * Holds at most one active request.
     */
    private CompositeSubscription subscriptions;

    public ScorePresenter(GiftWallView target, ScoreContract.ScoreLoader loader) {
        setTarget(target);
        scoreLoader = loader;
    }

    @Override
    public void onStop() {
        // subscriptions is created only on the first load, so it is still null if onStop runs
        // before any load.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
    }

    public void load() {
        // Throws ClassCastException unless the loader given to the constructor is a
        // gift.GiftListProvider.
        GiftListProvider provider = (GiftListProvider) scoreLoader;
        loadScore(provider.request);
    }

    private void loadScore(GiftListParam param) {
        // Created lazily here rather than in the field declaration, which is why onStop checks
        // for null.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        // Unsubscribes the previous request so that only the latest one delivers.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }

        subscriptions.add(scoreLoader.load(param)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<GiftListModel, Boolean>() {
                    @Override
                    public Boolean call(GiftListModel listModel) {
                        // A null model is passed on as setScoreData(null) and then dropped, so
                        // onNext only receives non-null models.
                        if (listModel == null) {
                            if (getTarget() != null) {
                                getTarget().setScoreData(null);
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new DefaultSubscriber<GiftListModel>() {
                    @Override
                    public void onNext(GiftListModel listModel) {
                        if (getTarget() != null) {
                            getTarget().setScoreData(listModel);
                        }
                    }

                    @Override
                    protected void onFailed() {
                        if (getTarget() != null) {
                            getTarget().setScoreData(null);
                        }
                    }
                }));
    }

    /**
     * Resume and pause have nothing to do; only onStop releases the request.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
