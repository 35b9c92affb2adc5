/*
 * Loads the room game configuration for a PropertyDialogListener through an RxJava 1 Observable.
 * loadConfig drops any earlier subscription before subscribing again. A non-empty property list is
 * stored in GameRoomManager, then passed to onPropertiesLoaded. An empty response or a stream
 * error shows a toast and calls onDismissRequested. cancel stops the pending request.
 */
package com.quavatro.cyvozo.business.room.ui;

import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.GameRoomNetManage;
import com.quavatro.cyvozo.common.plugin.model.RoomGameConfigModel;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;

public class GamePropertyPresenter {
    private PropertyDialogCallbacks.PropertyDialogListener listener;
    private Subscription subscription;

    public GamePropertyPresenter(PropertyDialogCallbacks.PropertyDialogListener listener) {
        this.listener = listener;
    }

    public void loadConfig() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Unsubscribing first means only the newest request can reach the listener.
        subscription = requestConfig().subscribe(this::onConfigLoaded, this::onLoadError);
    }


    private void onConfigLoaded(ModelResponseHandler<RoomGameConfigModel> response) {
        if (response != null && response.getModel() != null && response.getModel().properties != null && !response.getModel().properties.isEmpty()) {
            // Stored globally before the listener builds rows, so GameRoomManager already holds
            // the list while the dialog reads it.
            GameRoomManager.INSTANCE.setGameProperties((ArrayList<RoomGameProperty>) response.getModel().properties);
            if (listener != null) {
                listener.onPropertiesLoaded(response.getModel().properties);
            }
        } else {
            // The toast comes before the dismiss request, so the reason is shown even as the
            // dialog closes.
            showConfigError(response);
            if (listener != null) {
                listener.onDismissRequested();
            }
        }
    }

    private void onLoadError(Throwable throwable) {
        ToastManager.getInstance(ContextUtils.getAppContext()).showToast("网络错误，请稍后再试");
        if (listener != null) {
            listener.onDismissRequested();
        }
    }

    public void cancel() {
        // The listener stays set; unsubscribing alone stops further callbacks.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private Observable<ModelResponseHandler<RoomGameConfigModel>> requestConfig() {
        return GameRoomNetManage.INSTANCE.fetchGameRoomConfig();
    }

    private void showConfigError(ModelResponseHandler<RoomGameConfigModel> response) {
        String message = "网络错误，请稍后再试";
        // A missing response or model gives the network message, an empty list gives the
        // empty-config message, and anything else uses the server's message.
        if (response == null || response.getModel() == null) {
            message = "网络错误，请稍后再试";
        } else if (response.getModel().properties == null || response.getModel().properties.isEmpty()) {
            message = "游戏配置信息为空";
        } else {
            message = response.getMessage();
        }
        ToastManager
                .getInstance(ContextUtils.getAppContext())
                .showToast(message);
    }
}
