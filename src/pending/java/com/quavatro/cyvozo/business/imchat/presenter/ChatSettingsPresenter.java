package com.quavatro.cyvozo.business.imchat.presenter;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.model.IMChatModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.k;

/**
 * <p>
 * Description: 聊天设置
 */

public class ChatSettingsPresenter {
    /**
     * Every request this presenter starts is added here, so unsubscribe() can release them all in
     * one call.
     */
    private rx.subscriptions.b_2 subscriptions = new rx.subscriptions.b_2();

    protected IMChatModel model = new IMChatModel();

    /**
     * The listener runs only when the server reports success. A failed response shows its
     * errorMessage as a toast. A thrown error is only logged, and the listener is never called.
     */
    public void deleteSession(int contactId, final IMActionPresenter.OnActionDoneListener listener) {
        k sub = model.fetchContactDetail(contactId)
                .b(rx.e.a_2.d())
                .a(rx.a.b.a_2.a())
                .a(
                        new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleResponse((HttpResponse2) o);
                            }

                            public void handleResponse(HttpResponse2<BaseModel> response) {
                                if (response.isSuccess) {
                                    listener.onDone();
                                } else {
                                    ToastUtils.show(response.errorMessage);
                                }
                            }
                        }, new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleError((Throwable) o);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("删除会话列表:" + error.getMessage());
                            }
                        });
        subscriptions.a(sub);
    }

    /**
     * Only remind == 1 is stored as on; any other value is stored as off. The local switch is
     * written only after the server reports success. On a failed response or an error, the old
     * value stays.
     */
    public void setGreetRemind(final int remind, int group_id) {
        k sub = model.fetchGroupPage(remind, group_id)
                .b(rx.e.a_2.d())
                .a(rx.a.b.a_2.a())
                .a(
                        new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleResponse((HttpResponse2) o);
                            }

                            public void handleResponse(HttpResponse2<BaseModel> response) {
                                if (response.isSuccess) {
                                    PreferenceCache.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH", remind == 1);
                                    // The put is not persisted until the edits are committed.
                                    PreferenceCache.getInstance().commitEdits();
                                }
                            }
                        }, new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleError((Throwable) o);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("设置消息提醒:" + error.getMessage());
                            }
                        });
        subscriptions.a(sub);
    }

    /**
     * The callback fires only on success, with the result entity typed as Object. On failure or
     * error it is never called, so callers must not wait for it.
     */
    public void fetchUserConfig(final ConfigCallback callback) {
        k sub = model.fetchUserConfig()
                .b(rx.e.a_2.d())
                .a(rx.a.b.a_2.a())
                .a(
                        new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleResponse((HttpResponse2) o);
                            }

                            public void handleResponse(HttpResponse2<UserConfigEntity> response) {
                                if (response.isSuccess) {
                                    callback.onResult(response.getResultEntity());
                                }
                            }
                        }, new rx.b.b_2() {
                            public void call(Object o) {
                                this.handleError((Throwable) o);
                            }

                            public void handleError(Throwable error) {
                                AppLogger.e("获取用户配置（消息接收范围，消息提醒）:" + error.getMessage());
                            }
                        });
        subscriptions.a(sub);
    }

    public interface ConfigCallback {
        void onResult(Object object);
    }

    public void unsubscribe() {
        rx.subscriptions.b_2 subs = subscriptions;
        // Guards against the field having been cleared before this runs.
        if (null != subs) {
            subs.unsubscribe();
        }
    }
}
