/*
 * Routes each incoming push by its type string to a local notification, an EventBus post or an
 * EventManager event, and for most types also restarts a one-second main-thread timer that calls
 * UserViewUtils.unlockAndWake. The single shared instance keeps the last feed text that was shown,
 * so an identical feed push in a row is not shown twice. Every local notification here is shown
 * only when InkePushManage.getPushToken() is empty. The msg, feed_notify, group and group_helpers
 * types also need notifications to be enabled.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.imchat.model2.GroupHelperStatusChangeEvent;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.push.InkePushManage;

import de.greenrobot.event.EventBus;

public class PushMessageDispatcher {

    /**
     * Created eagerly when the class loads, so every getInstance() call returns this same object
     * and shares lastFeedText.
     */
    private static final PushMessageDispatcher INSTANCE = new PushMessageDispatcher();
    /**
     * The abs of the last feed_notify notification actually shown. It is only updated when one is
     * shown, so a suppressed push does not change it.
     */
    private String lastFeedText;
    /**
     * Static and bound to the main looper, so clearRunnable always runs on the UI thread, whatever
     * thread handlePush was called on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field so scheduleDelayedTask can cancel the pending copy of this same instance
     * before posting it again.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            UserViewUtils.unlockAndWake(ContextUtils.getAppContext());
        }
    };

    private PushMessageDispatcher() {
    }

    public static PushMessageDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * A null model is ignored. The type string is the receiver of equals() nowhere, so a null or
     * unknown type matches no branch and the push is dropped silently.
     */
    public void handlePush(PushModel model) {
        if (model == null) {
            return;
        }
        // 链接通知  type==link_new
        if ("link_new".equals(model.type)) {
            scheduleDelayedTask();
            // For link_new the wake timer restarts even while in a room. Only the notification is
            // skipped inside a room or when a push token exists.
            if (!RoomManager.ins().isInRoom) {
                // 没有推送 token 时才由本地弹出通知
                if (TextUtils.isEmpty(InkePushManage.getPushToken())) {
                    InkeNotificationManager.getInstance().showPushNotification(ContextUtils.getAppContext(), model);
                }
            }
        } else if ("user".equals(model.type)) {
            // Unlike the other types, user pushes start the wake timer only when there is no push
            // token.
            if (TextUtils.isEmpty(InkePushManage.getPushToken())) {
                scheduleDelayedTask();
                InkeNotificationManager.getInstance().handleUserPush(model);
            }
        } else if ("link".equals(model.type)) {
            //连麦通知
            scheduleDelayedTask();
            if (!RoomManager.ins().isInRoom) {
                if (TextUtils.isEmpty(InkePushManage.getPushToken())) {
                    InkeNotificationManager.getInstance().showPushNotification(ContextUtils.getAppContext(), model);
                }
            }
        } else if ("msg".equals(model.type)) {
            AppLogger.log("收到私信的推送消息==%s", "push");
            //聊天消息
            scheduleDelayedTask();
            // A message is shown only if notifications are enabled, there is no token, the sender
            // is not the current user and abs is non-empty. The EventBus post below happens in
            // every case.
            if (InkePushManage.isNotificationEnabled(ContextUtils.getAppContext()) && (TextUtils.isEmpty(InkePushManage.getPushToken())) &&
                    model.sender != UserManager.getInstance().getUid()) {
                if (!TextUtils.isEmpty(model.abs)) {
                    InkeNotificationManager.getInstance().showNotification(model);
                }
            }
            EventBus.getDefault().post(model);
        } else if ("feed_notify".equals(model.type)) {
            EventBus.getDefault().post(model);
            //好友动态
            scheduleDelayedTask();
            // Suppresses back-to-back duplicates only. Abs values "A","A" show once, while
            // "A","B","A" show three times, because only the last shown text is compared.
            if (InkePushManage.isNotificationEnabled(ContextUtils.getAppContext()) && !TextUtils.isEmpty(model.abs) && (TextUtils.isEmpty(InkePushManage.getPushToken())) &&
                    !model.abs.equals(lastFeedText)) {
                lastFeedText = model.abs;
                InkeNotificationManager.getInstance().showNotification(model);
            }
        } else if ("task".equals(model.type)) {
            EventBus.getDefault().post(model);
            Log.i("123", model.toString());
            //任务通知
        } else if ("auto_link_result".equals(model.type)) {
            // Posts the nested live_info object rather than the model, so subscribers must listen
            // for that object's type.
            EventBus.getDefault().post(model.live_info);
        } else if ("diagnosis".equals(model.type)) {
            // No notification and no wake timer for this type. It only forwards code 2104 with
            // zero arguments and no payload.
            EventManager.getInstance().post(2104, 0, 0, null);
        } else if ("friendship_change".equals(model.type)) {
            EventBus.getDefault().post(model);

        } else if ("group_helpers".equals(model.type)) {
            scheduleDelayedTask();
            if (InkePushManage.isNotificationEnabled(ContextUtils.getAppContext()) && (TextUtils.isEmpty(InkePushManage.getPushToken())) && !TextUtils.isEmpty(model.abs)) {
                InkeNotificationManager.getInstance().showNotification(model);
            }
            //小红点变更通知
            GroupHelperStatusChangeEvent event = new GroupHelperStatusChangeEvent(model.badge);
            // The badge event is posted whether or not a notification was shown.
            EventBus.getDefault().post(event);
        } else if ("group".equals(model.type)) {
            //群聊消息推送
            AppLogger.log("收到群聊的推送消息==%s", "push");
            scheduleDelayedTask();
            // Same conditions as the msg branch. Pushes sent by the current user never raise a
            // notification but still reach EventBus.
            if (InkePushManage.isNotificationEnabled(ContextUtils.getAppContext()) && (TextUtils.isEmpty(InkePushManage.getPushToken())) &&
                    model.sender != UserManager.getInstance().getUid()) {
                if (!TextUtils.isEmpty(model.abs)) {
                    InkeNotificationManager.getInstance().showNotification(model);
                }
            }
            EventBus.getDefault().post(model);
        }
    }

    /**
     * Debounces the wake call. Removing the pending runnable before posting means a burst of
     * pushes yields one run, 1000 ms after the last. For example, pushes at 0 ms and 600 ms give a
     * single run at 1600 ms.
     */
    public void scheduleDelayedTask() {
        mainHandler.removeCallbacks(clearRunnable);
        mainHandler.postDelayed(clearRunnable, 1000);
    }

}
