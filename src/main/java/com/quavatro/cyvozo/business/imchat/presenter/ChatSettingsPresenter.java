/*
 * Runs the chat settings network calls: deleting a contact type's session list, switching the
 * greeting reminder, and loading the user's configuration. Each method subscribes to an
 * IMChatModel request on the io scheduler and delivers the result on the Android main thread. Each
 * then adds its subscription to one shared CompositeSubscription. The owner must call unsubscribe
 * when it goes away so pending replies do not reach listeners afterwards. After that call, RxJava
 * unsubscribes any subscription added later at once, so a presenter instance is not reusable.
 */
package com.quavatro.cyvozo.business.imchat.presenter;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.model.IMChatModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Subscription;

/**
 * <p>
 * Description: 聊天设置
 */

public class ChatSettingsPresenter {
    /**
     * Holds every in-flight request so that unsubscribe can cancel them together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    protected IMChatModel model = new IMChatModel();

    /**
     * Calls listener.onDone only for a successful response. An unsuccessful response shows its
     * errorMessage as a toast, and a thrown error is only logged, so in both cases onDone is never
     * called.
     */
    public void deleteSession(int contactType, final IMActionPresenter.OnActionDoneListener listener) {
        Subscription sub = model.deleteContactList(contactType)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new rx.functions.Action1() {
                            public void call(Object response) {
                                this.handleResponse((ModelHttpResponse) response);
                            }

                            public void handleResponse(ModelHttpResponse<BaseModel> response) {
                                if (response.isSuccess()) {
                                    listener.onDone();
                                } else {
                                    ToastUtils.show(response.errorMessage);
                                }
                            }
                        }, new rx.functions.Action1() {
                            public void call(Object error) {
                                this.handleError((Throwable) error);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("删除会话列表:" + error.getMessage());
                            }
                        });
        subscriptions.add(sub);
    }

    /**
     * Updates the local switch only after the server accepts the change: a remind of 1 is cached
     * as true, and any other value, such as 0, as false. An unsuccessful response leaves the
     * cached value unchanged without any message, and errors are only logged.
     */
    public void setGreetRemind(final int remind, int contactType) {
        Subscription sub = model.setRemind(remind, contactType)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new rx.functions.Action1() {
                            public void call(Object response) {
                                this.handleResponse((ModelHttpResponse) response);
                            }

                            public void handleResponse(ModelHttpResponse<BaseModel> response) {
                                if (response.isSuccess()) {
                                    PreferenceCache.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH", remind == 1);
                                    PreferenceCache.getInstance().commitEdits();
                                }
                            }
                        }, new rx.functions.Action1() {
                            public void call(Object error) {
                                this.handleError((Throwable) error);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("设置消息提醒:" + error.getMessage());
                            }
                        });
        subscriptions.add(sub);
    }

    /**
     * Calls back only with the entity of a successful response, on the main thread. Unsuccessful
     * responses and errors produce no callback at all, so callers must not wait on it.
     */
    public void fetchUserConfig(final ConfigCallback callback) {
        Subscription sub = model.fetchUserConfig()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new rx.functions.Action1() {
                            public void call(Object response) {
                                this.handleResponse((ModelHttpResponse) response);
                            }

                            public void handleResponse(ModelHttpResponse<UserConfigEntity> response) {
                                if (response.isSuccess()) {
                                    callback.onResult(response.getResultEntity());
                                }
                            }
                        }, new rx.functions.Action1() {
                            public void call(Object error) {
                                this.handleError((Throwable) error);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("获取用户配置（消息接收范围，消息提醒）:" + error.getMessage());
                            }
                        });
        subscriptions.add(sub);
    }

    /**
     * Receives the config as Object; fetchUserConfig passes the UserConfigEntity result, which the
     * receiver has to cast back.
     */
    public interface ConfigCallback {
        void onResult(Object object);
    }

    /**
     * Cancels all pending requests so that none of the handlers above run after the owner is gone.
     */
    public void unsubscribe() {
        rx.subscriptions.CompositeSubscription subs = subscriptions;
        if (null != subs) {
            subs.unsubscribe();
        }
    }
}
