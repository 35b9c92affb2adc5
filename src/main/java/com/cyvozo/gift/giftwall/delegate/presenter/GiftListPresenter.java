/*
 * Loads the gift list and hands it to the gift wall view. load() reads the params stored in the
 * loader. loadGifts subscribes to the loader's Observable and drops null or empty results. On an
 * io thread, it saves the list's default selection to preferences under the request's userCode,
 * then delivers the gifts to the view on the main thread. The view is reached through getTarget(),
 * which can return null, so each view call is guarded.
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import com.cyvozo.gift.base.WeakRefHolder;
import com.cyvozo.gift.giftwall.delegate.GiftListContract;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListProvider;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GiftListPresenter extends WeakRefHolder<GiftWallView> implements GiftListContract.GiftListPresenterApi {

    /**
     * load() casts this to GiftListProvider, but loadGifts works with any loader.
     */
    private GiftListContract.GiftListLoader giftLoader;

    public GiftListPresenter(GiftWallView target, GiftListContract.GiftListLoader loader) {
        setTarget(target);
        giftLoader = loader;
    }

    public void load() {
        // Throws ClassCastException if the constructor was given a loader of another type.
        GiftListProvider provider = (GiftListProvider) giftLoader;
        loadGifts(provider.params);
    }

    /**
     * Shared pipeline that repeats the non-empty check, stores dft_select under prefKey, and
     * unwraps the list. prefKey is the caller's userCode, so each code keeps its own default
     * selection.
     */
    private Observable.Transformer<GiftListModel, List<GiftModel>> buildTransformer(final String prefKey) {
        return new Observable.Transformer<GiftListModel, List<GiftModel>>() {
            @Override
            public Observable<List<GiftModel>> call(Observable<GiftListModel> observable) {
                // Moves the rest of the chain, including the preference write, onto the io
                // scheduler.
                return observable.observeOn(Schedulers.io())
                        .filter(new Func1<GiftListModel, Boolean>() {
                            @Override
                            public Boolean call(GiftListModel giftListModel) {
                                return giftListModel != null && giftListModel.gifts != null && giftListModel.gifts.size() > 0;
                            }
                        })
                        .map(new Func1<GiftListModel, List<GiftModel>>() {
                            @Override
                            public List<GiftModel> call(GiftListModel listModel) {
                                // Remember the default selection under the caller's key
                                PreferenceHelper.intPref(prefKey, 0).set(listModel.dft_select);
                                return listModel.gifts;
                            }
                        })
                        .map(new Func1<List<GiftModel>, List<GiftModel>>() {
                            @Override
                            public List<GiftModel> call(List<GiftModel> giftModels) {

                                return giftModels;
                            }
                        });

            }
        };
    }

    public void loadGifts(GiftListParam param) {

        // Each call starts its own request, and nothing here cancels an earlier one.
        giftLoader.load(param)
                .filter(new Func1<GiftListModel, Boolean>() {
                    @Override
                    public Boolean call(GiftListModel giftListModel) {
                        // A null model, a missing list or an empty list ends the stream without
                        // calling the view, so the view keeps its previous data.
                        return giftListModel != null && giftListModel.gifts != null && giftListModel.gifts.size() > 0;
                    }
                })
                .compose(buildTransformer(param.userCode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<List<GiftModel>>() {
                    @Override
                    public void onNext(List<GiftModel> giftModels) {
                        if (getTarget() != null) {
                            getTarget().setData(giftModels);
                        }
                    }

                    // Errors are swallowed: the view is neither told nor cleared.
                    @Override
                    protected void onFailed() {

                    }
                });
    }

    /**
     * No lifecycle work is done here; requests are not tied to resume, pause or stop.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}
