/*
 * Adds one chat-setting action, setting the receive range, to the inherited settings presenter.
 * The request runs on the io scheduler and its response is handled on the main thread. The
 * subscription is kept in this class's own CompositeSubscription, and unsubscribe cancels the
 * inherited work first and then these requests.
 */
package com.quavatro.cyvozo.business.imchat.presenter;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Chat settings actions of the greeting screens. The listener runs only after the server reports
 * success; a failure shows its message.
 */
public class IMActionPresenter extends ChatSettingsPresenter {

    /**
     * This is kept apart from the parent's subscriptions; once it is unsubscribed, RxJava cancels
     * any subscription added to it later at once, so an action started after unsubscribe never
     * reports.
     */
    private final CompositeSubscription actionSubscriptions = new CompositeSubscription();

    public interface OnActionDoneListener {
        void onDone();
    }

    /**
     * Sets the receive range (1 everyone, 2 fans, 3 nobody) of the contact type.
     */
    public void setReceiveRange(int range, int contactType, final OnActionDoneListener listener) {
        Subscription sub = model.setReceiveRange(range, contactType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModelHttpResponse<BaseModel>>() {
                    @Override
                    public void call(ModelHttpResponse<BaseModel> response) {
                        if (response.isSuccess()) {
                            listener.onDone();
                        } else {
                            ToastUtils.show(response.errorMessage);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A network error is logged and its message shown, and the listener is not
                        // called.
                        AppLogger.e("设置消息接收范围:" + error.getMessage());
                        ToastUtils.show(error.getMessage());
                    }
                });
        // Held so that unsubscribe can cancel a request still in flight, which also stops the
        // listener from being called.
        actionSubscriptions.add(sub);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        actionSubscriptions.unsubscribe();
    }
}
