/*
 * Fetches the feed label list once per loadLabels call and hands its tags to a HomeFeedLabelView
 * on the main thread. Subscriptions collect in one CompositeSubscription, and a failure is only
 * logged, leaving the view unchanged.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedLabelApi;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedLabelView;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelFetcher;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeFeedLabelPresenter {
    private HomeFeedLabelApi model;
    private HomeFeedLabelView view;
    /**
     * Each loadLabels call adds another subscription here. Earlier ones are not cancelled, so
     * overlapping calls each deliver their own result.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeFeedLabelPresenter(HomeFeedLabelView itemView) {
        this.view = itemView;
        this.model = new HomeFeedLabelFetcher();
    }

    public void loadLabels() {
        subscriptions.add(model.fetchLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("HomeFeedLabelPresenter request reqFeedLabels onRegisterError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(Object labels) {
                        handleLabels((HomeFeedLabelResponseModel) labels);
                    }

                    public void handleLabels(HomeFeedLabelResponseModel labels) {
                        AppLogger.e("HomeFeedLabelPresenter request reqFeedLabels onNext");
                        // Without a view the result is dropped after logging.
                        if (view == null) {
                            return;
                        }
                        // A null response becomes an empty list; otherwise tags is passed on as it
                        // is.
                        view.showLabels(labels == null ? new ArrayList<>() : labels.tags);
                    }
                }));
    }
}
