/*
 * Loads paged data from MxDataRepository through the MxDataApi interface and delivers each result
 * to MxDataCallback on the Android main thread. Every loadData subscription goes into one
 * CompositeSubscription. offset keeps the paging value from the latest non-null result, so a
 * caller can pass it to the next loadData.
 */
package com.quavatro.cyvozo.business.room.presenter;

import com.quavatro.cyvozo.business.room.model.MxDataRepository;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.presenter.service.MxDataApi;
import com.quavatro.cyvozo.business.room.presenter.service.MxDataCallback;
import com.quavatro.cyvozo.logger.AppLogger;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Mvp 数据中转器，实现 与数据源的 交互，并对外发布数据信息
 * <p>
 * 外发布调用 {@link MxDataCallback} 接口实现
 */
public class MxDataPresenter {

    private MxDataApi service;
    private CompositeSubscription subscriptions;

    public String offset = "";

    private MxDataCallback callback;

    public MxDataPresenter(MxDataCallback callback) {
        this.callback = callback;

        subscriptions = new CompositeSubscription();

        service = new MxDataRepository();
    }

    public void loadData(String offset) {
        // observeOn moves onNext and onError to the main thread, so the callback runs there.
        subscriptions.add(service.fetchData(offset)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and the callback is told with null data.
                        AppLogger.e(e.getMessage());
                        if (callback != null) {
                            callback.onData(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, so an item of any type other than
                        // MxDataModel.Data fails this cast.
                        handleData((MxDataModel.Data) o);
                    }

                    private void handleData(MxDataModel.Data data) {
                        if (data != null) {
                            // A null offset becomes the empty string, and null data leaves the
                            // previous offset while still reaching the callback.
                            MxDataPresenter.this.offset = data.offset == null ? "" : data.offset;
                        }
                        if (callback != null) {
                            callback.onData(data);
                        }
                    }
                }));
    }

    /**
     * Unsubscribing a CompositeSubscription is final in RxJava 1: any subscription that loadData
     * adds later is unsubscribed at once.
     */
    public void unsubscribe() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }
}
