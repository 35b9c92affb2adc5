/*
 * Loads the packers list and pushes it to the gift wall view. load() takes the request stored in
 * the loader. loadPackers drops any earlier subscription before it starts a new one, so only the
 * latest request can reach the view. A null result and a failed request both pass null to
 * setPackersData.
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import com.cyvozo.gift.base.WeakRefHolder;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.PackersContract;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersListProvider;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersRequest;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PackersPresenter extends WeakRefHolder<GiftWallView> implements PackersContract.PackersPresenterApi {
    private PackersContract.PackersLoader packersLoader;
    /**
     * Created eagerly, so loadPackers needs no null check. It holds at most one request at a time.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public PackersPresenter(GiftWallView target, PackersContract.PackersLoader loader) {
        setTarget(target);
        packersLoader = loader;
    }

    public void load() {
        // Throws ClassCastException unless the loader given to the constructor is a
        // PackersListProvider.
        PackersListProvider provider = (PackersListProvider) packersLoader;
        loadPackers(provider.param);
    }

    private void loadPackers(PackersRequest request) {
        // Clearing unsubscribes the previous request, so a slow earlier response cannot overwrite
        // a newer one.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        subscriptions.add(packersLoader.load(request)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<PackersListModel, Boolean>() {
                    @Override
                    public Boolean call(PackersListModel models) {
                        // A null model is reported to the view as null and then filtered out, so
                        // onNext only ever sees non-null models.
                        if (models == null) {
                            if(getTarget() != null){
                                getTarget().setPackersData(null);
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new DefaultSubscriber<PackersListModel>() {
                    @Override
                    public void onNext(PackersListModel packersListModel) {
                        if (getTarget() != null) {
                            getTarget().setPackersData(packersListModel);
                        }
                    }

                    @Override
                    protected void onFailed() {
                        if(getTarget() != null){
                            getTarget().setPackersData(null);
                        }
                    }
                }));
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * The subscription is not touched here; only the next loadPackers call clears it.
     */
    @Override
    public void onStop() {

    }
}
