/*
 * Turns push payloads into Android notifications and, for private messages and audio-room pushes,
 * into chat or room screens. The singleton's constructor registers three channels on Android 8.0
 * and later. Each entry point then reads a PushModel, picks a target screen from the pname or tab
 * query parameter of its link or user URL, and wraps the Intent in a PendingIntent keyed by a
 * millisecond-derived id. That PendingIntent goes to PushNotificationHelper or PushNotifier. A
 * private-message push takes two chained async requests, a black-state lookup and then a user-info
 * lookup, and the notification is posted only inside the second callback.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.util.StringCallDispatch;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackStateUser;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.NotificationIcon;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import rx.functions.Action1;

public class InkeNotificationManager {
    /**
     * Read from resources during class initialisation, so the application context must already be
     * set up when this class is first touched. All three channel ids are this text plus a suffix,
     * so changing the string resource changes every channel id.
     */
    private static final String appName = ContextUtils.getApplicationContext().getResources().getString(R.string.inke_name);
    private static final String defaultChannelId = appName + "DEFAULT_CHANNEL";
    public static final String pushChannelId = appName + "PUSH_CHANNEL";
    // app update download progress: quiet, low importance
    public static final String CHANNEL_ID = appName + "UPDATE_CHANNEL";
    /**
     * Eager singleton: loading the class runs the private constructor, which registers the
     * channels before any builder is handed out.
     */
    private static final InkeNotificationManager instance = new InkeNotificationManager();

    private InkeNotificationManager() {
        createNotificationChannels();
    }

    public static InkeNotificationManager getInstance() {
        return instance;
    }

    public static void createNotificationChannels() {
        // Channels exist only from API 26; below that, the channel id given to
        // NotificationCompat.Builder is ignored and importance comes from the builder itself.
        // Re-running this on a device that already has the channels is allowed by the platform,
        // which keeps the importance the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android8.0以上使用通知渠道
            NotificationManager manager = ContextUtils.getNotificationManager();
            // 默认的通知渠道
            NotificationChannel defaultChannel = new NotificationChannel(InkeNotificationManager
                    .defaultChannelId, InkeNotificationManager.appName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(defaultChannel);
            // 默认的推送的通道
            NotificationChannel pushChannel = new NotificationChannel(pushChannelId, "K遇推送服务", NotificationManager.IMPORTANCE_HIGH);
            pushChannel.setDescription("K遇推送服务, 请勿关闭, 以防通知栏服务不正常");
            pushChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(pushChannel);
            // Low importance plus the null sound below keeps progress updates from making noise or
            // popping up.
            NotificationChannel updateChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW);
            updateChannel.setSound(null, null);
            manager.createNotificationChannel(updateChannel);
        }
    }

    private int currentNotificationId() {
        // Casting keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // For example, 1,700,000,000,000 ms leaves 3,487,918,080, which exceeds the int range and
        // becomes -807,049,216. Two calls in the same millisecond return the same id, and the
        // second notification then replaces the first.
        return (int) System.currentTimeMillis();
    }

    //透传消息推送通知
    void showPushNotification(Context context, final PushModel model) {
        // Routing depends entirely on query parameters of model.link, so a missing link means
        // nothing is shown.
        if (model == null || StringUtils.isEmpty(model.link)) {
            return;
        }

        final NotificationCompat.Builder builder = getDefaultBuilder()
                .setSmallIcon(NotificationIcon.getPushIconRes())
                .setTicker(model.abs)
                .setWhen(System.currentTimeMillis());

        final int notificationId = currentNotificationId();
        // pname
        String pname = DeepLinkRouter.getUrlParam(model.link, "pname");
        if (!StringUtils.isEmpty(pname)) {

            // Audio-room links get the "from" = "push" extra before the notification is shown.
            if (pname.equals("audioroom")) {
                Intent intent = DeepLinkRouter.buildPushIntent(context, model);
                if (intent == null) {
                    return;
                }

                intent.putExtra("from", "push");
                // The notification id doubles as the PendingIntent request code, so each
                // notification gets its own PendingIntent. FLAG_UPDATE_CURRENT only replaces
                // extras when the ids collide. Any exception drops the notification after printing
                // the trace.
                try {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PushNotificationHelper.showNotification(context, model, notificationId, pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pname.equals("privatemsg")) {
                // Nothing is shown synchronously here; the notification appears later from the
                // network callbacks.
                handlePrivateMessage(context, model, builder, notificationId, model.link);
            } else if (pname.endsWith("channel")) {     // 透传的跳转到频道页
                Intent intent = DeepLinkRouter.buildPushIntent(context, model);
                if (intent == null) {
                    return;
                }

                try {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PushNotificationHelper.showNotification(context, model, notificationId, pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = DeepLinkRouter.buildPushIntent(context, model);
                if (intent == null) {
                    return;
                }

                intent.putExtra("from", "push");
                try {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PushNotificationHelper.showNotification(context, model, notificationId, pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = DeepLinkRouter.buildPushIntent(context, model);
            if (intent == null) {
                return;
            }
            intent.putExtra("from", "push");
            try {
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                PushNotificationHelper.showNotification(context, model, notificationId, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pk推送弹窗 只在后台才弹出
     *
     * @param context   应用上下文
     * @param inviteLiveId 邀请者liveid
     * @param inviteRoomName 邀请人房间名
     */
    public void sendPkInvitePush(Context context, String inviteLiveId, String inviteUserType, String inviteRoomName) {
        AppLogger.info("InkeNotificationManager-inviteePkPushInBackground: inviteLiveId=" + inviteLiveId + ",inviteRoomName=" + inviteRoomName);
        if (context == null || TextUtils.isEmpty(inviteLiveId)) {
            return;
        }

        // PK invites are only surfaced while the app is in the background; in the foreground this
        // returns without posting anything.
        if (!ChatMessageFormatter.isAppInBackground()) {
            return;
        }

        PushModel model = new PushModel();
        model.title = ContextUtils.getString(R.string.room_pk_push_title);
        model.abs = ContextUtils.getString(R.string.room_pk_push_content, inviteRoomName);
        model.type = "link_new";
        // The values are concatenated unencoded, so a null inviteUserType becomes the literal text
        // "null" in the link.
        model.link = "blive://?pname=audioroom&audioliveid=" + inviteLiveId + "&audiouser=" + inviteUserType + "&from=pk_push";

        int notificatinoId = currentNotificationId();
        // Routing goes through PushTransActivity with the target class name and the model as
        // extras, rather than through DeepLinkRouter.
        Intent intent = new Intent(context, PushTransActivity.class);
        intent.putExtra("PUSH_TO_WHERE", AudioRoomActivity.class.getCanonicalName());
        intent.putExtra("PUSH_MODEL", model);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    notificatinoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushNotificationHelper.showNotification(context, model, notificatinoId, pendingIntent);
        } catch (Exception e) {
            AppLogger.error("InkeNotificationManager-inviteePkPushInBackground:" + e.toString());
        }
    }


    // 先查询与对方的拉黑状态, 再弹出私信通知
    private static void handlePrivateMessage(final Context context, final PushModel model, final NotificationCompat.Builder builder, final int notificationId, String link) {

        // The parsed msgtype is forwarded as peerType to openPrivateChat, where 0 allows the
        // special-contact substitution.
        int msgType = DeepLinkRouter.parseMsgType(DeepLinkRouter.getUrlParam(link, "msgtype"));
        final long userId = DeepLinkRouter.parseUserId(DeepLinkRouter.getUrlParam(link, "user"));

        // Without a positive user id no request is sent and no notification is shown.
        if (userId <= 0) {
            return;
        }

        UserBlackListRequestParams params = new UserBlackListRequestParams();
        params.ids = userId;

        // Asynchronous; the notification depends on two network round trips, and a failed or empty
        // response ends the chain silently.
        RxHttp.request(params, new ModelHttpResponse<>(RootBlackStateModel.class), null, (byte) 0).subscribe(new Action1() {
            // Stays false unless the first returned entry maps it to true.
            boolean blackState = false;

            @Override
            public void call(Object response) {
                handleBlackStateResponse((ModelHttpResponse) response);
            }

            public void handleBlackStateResponse(ModelHttpResponse<RootBlackStateModel> response) {
                if (response.success) {
                    resolveBlackState(response);
                } else {
                    onEmptyResponse();
                }
            }

            private void resolveBlackState(ModelHttpResponse<RootBlackStateModel> response) {
                RootBlackStateModel blackStateModel = response.getData();
                // An empty user list ends the chain, so no notification is posted.
                if (CollectionUtils.isEmpty(blackStateModel.getUser())) {
                    return;
                }
                ArrayList<BlackStateUser> blackUsers = (ArrayList<BlackStateUser>) blackStateModel.getUser();
                // Only the first entry is read. "defriend" and "mutual" mark the chat as shielded,
                // while "blacklist", "normal" and any other value leave it unshielded.
                if (blackUsers.get(0).stat.equals("blacklist")) {
                    blackState = false;
                } else if (blackUsers.get(0).stat.equals("defriend")) {
                    blackState = true;
                } else if (blackUsers.get(0).stat.equals("normal")) {
                    blackState = false;
                } else if (blackUsers.get(0).stat.equals("mutual")) {
                    blackState = true;
                }
                // The original notification id is carried through, so the second request still
                // posts under the id chosen when the push arrived.
                openPrivateChat(context, model, notificationId, userId, blackState, msgType);
            }

            private void onEmptyResponse() {
            }
        });

    }

    /**
     * Second step of the private-message chain: it fetches the peer's profile and posts a
     * notification that opens IMChatRoomActivity through PushTransActivity. isShield comes from
     * the black-state lookup, and peerType comes from the msgtype parameter.
     */
    private static void openPrivateChat(final Context context, final PushModel model, final int notificationId, long user, final boolean isShield, final int peerType) {

        UserInfoRequestParams params = new UserInfoRequestParams();
        params.id = user;

        Action1 callback = new Action1() {
            @Override
            public void call(Object response) {
                handleUserResponse((ModelHttpResponse) response);
            }

            public void handleUserResponse(ModelHttpResponse<UserResultModel> response) {
                if (response.success) {
                    UserResultModel result = response.getData();
                    // A successful response without a user posts nothing.
                    if (result.user == null) {
                        return;
                    }

                    //默认推荐人
                    UserModel chat_user_bean = null;
                    // For peerType 0, when the special contact has contact type 100, the chat
                    // opens with that contact's user instead of the fetched one. If the contact
                    // has no user of its own, the fetched user is used.
                    if (peerType == 0 && IMChatStatisticsManager.getInstance().getSpecialContact() != null) {
                        IChatContact specialContact = IMChatStatisticsManager.getInstance().getSpecialContact();
                        if (specialContact != null && specialContact.getContact_type() == 100) {
                            if (specialContact.getContact_user() == null) {
                                chat_user_bean = result.user;
                            } else {
                                chat_user_bean = IMChatContactEntity.getChat_user_bean(specialContact);
                            }
                        }
                    }
                    Intent chatIntent = new Intent(context, PushTransActivity.class);
                    chatIntent.putExtra("PUSH_TO_WHERE", IMChatRoomActivity.class.getCanonicalName());
                    chatIntent.putExtra("peer_type", peerType);
                    // Falls back to the fetched profile whenever no special contact applied.
                    chatIntent.putExtra("user_info", chat_user_bean == null ? result.user : chat_user_bean);
                    chatIntent.putExtra("is_shield", isShield);
                    chatIntent.putExtra("follow_from", "mess_list");

                    chatIntent.putExtra("PUSH_MODEL", model);
                    try {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        PushNotificationHelper.showNotification(context, model, notificationId, pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        RxHttp.request(params, new ModelHttpResponse<>(UserResultModel.class), null, (byte) 0).subscribe(callback);

    }

    /**
     * Request values for the user-info call; the annotation ties them to the user info path and
     * URL builder.
     */
    @RequestInfo(path = "App_HOST/api/user/info", builder = InkeDefaultURLBuilder.class)
    private static class UserInfoRequestParams extends ParamEntity {
        long id;
        boolean with_album = true;
        //是否需要返回技能信息 1：需要；0：不需要
        public int with_skill = 1;
    }

    /**
     * Opens the audio room directly instead of posting a notification, using parameters read from
     * model.user rather than model.link.
     */
    private void enterAudioRoom(final Context context, PushModel model) {
        String liveId = DeepLinkRouter.getUrlParam(model.user, "audioliveid");
        String audioUser = DeepLinkRouter.getUrlParam(model.user, "audiouser");
        int audioUserType = Integer.parseInt(audioUser);

        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        // Passes the live id and numeric user type to StringCallDispatch together with a callback
        // that enters the room with the "push" source.
        StringCallDispatch.invokeIfNotEmpty(new StringCallDispatch.StringCallback() {

            @Override
            public void accept(String s) {
                DMGT.enterRoomById(context, s, FromRegistry.INSTANCE.getByValue("push"));
            }
        }, liveId, audioUserType);
    }

    // 显示通知
    void showNotification(PushModel model) {
        // Uses this class's own buildPushIntent, which routes by the tab parameter, not
        // DeepLinkRouter.
        Context context = ContextUtils.getContext();
        Intent intent = buildPushIntent(context, model);
        if (intent == null) {
            return;
        }
        int notificationId = currentNotificationId();
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Auto-cancel makes a tap dismiss the notification; the title falls back to the app
            // name when the model has none.
            PushNotifier.postNotification(notificationId, getDefaultBuilder()
                    .setSmallIcon(NotificationIcon.getPushIconRes())
                    .setTicker(model.abs)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    //不设置标题设置为应用名
                    .setContentTitle(TextUtils.isEmpty(model.title) ? appName : model.title)
                    .setContentText(model.abs)
                    .setContentIntent(pendingIntent)
                    .build(), model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the link's tab parameter to a screen. With tab "2" it opens greetings, or returns null
     * when the greet reminder preference (default true) is off, so callers post nothing. With "10"
     * it opens the notification page without the model. Anything else, including a missing tab,
     * opens the contacts list.
     */
    public static Intent buildPushIntent(Context context, PushModel model) {
        String tab = DeepLinkRouter.getUrlParam(model.link, "tab");
        if ("2".equals(tab)) {
            // 关闭了招呼助手, 不显示消息
            if (!PreferenceCache.getInstance().getBoolean("IMCHAT_GREET_REMIND_SWITCH", true)) {
                return null;
            }
        }

        Intent intent = null;
        if ("2".equals(tab)) {
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", IMGreetActivity.class.getCanonicalName());
            intent.putExtra("pv_enter", "push");
            intent.putExtra("PUSH_MODEL", model);
        } else if ("10".equals(tab)) {
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", NotificationActivity.class.getCanonicalName());

        } else {
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", IMChatContactsActivity.class.getCanonicalName());
            intent.putExtra("pv_enter", "push");
            intent.putExtra("pv_sub", "0");
            intent.putExtra("PUSH_MODEL", model);
        }
        return intent;
    }

    /**
     * Request values for the black-state lookup; ids carries the single peer id set in
     * handlePrivateMessage.
     */
    @RequestInfo(path = "App_HOST/api/user/blackstat", builder = InkeDefaultURLBuilder.class)
    private static class UserBlackListRequestParams extends ParamEntity {
        long ids;
    }

    // 个人消息推送
    void handleUserPush(PushModel model) {
        Context context = ContextUtils.getContext();
        // This path routes on model.user, so a push without it is ignored even if it has a link.
        if (model == null || StringUtils.isEmpty(model.user)) {
            return;
        }

        NotificationCompat.Builder builder = getDefaultBuilder().
                setSmallIcon(NotificationIcon.getPushIconRes())
                .setTicker(model.abs)
                .setWhen(System.currentTimeMillis());

        final int notificationId = currentNotificationId();

        // pname

        String pname = DeepLinkRouter.getUrlParam(model.user, "pname");
        String liveid = DeepLinkRouter.getUrlParam(model.user, "live");
        DeepLinkRouter.getUrlParam(model.link, "user");
        if (!StringUtils.isEmpty(pname)) {
            // Room and audio-room pushes are gated by the no_alert_time preference, which defaults
            // to true.
            if (pname.equals("room")) {
                if (!PreferenceCache.getInstance().getBoolean("no_alert_time", true)) {
                    return;
                }

            } else if (pname.equals("audioroom")) {
                if (!PreferenceCache.getInstance().getBoolean("no_alert_time", true)) {
                    return;
                }
                // Enters the room instead of posting a notification.
                enterAudioRoom(context, model);

            } else if (pname.equals("privatemsg")) {

                // model.user is passed as the link, so msgtype and user are parsed from it.
                handlePrivateMessage(context, model, builder, notificationId, model.user);

            } else {

                Intent intent = DeepLinkRouter.buildPushIntent(context, model);
                if (intent == null) {
                    return;
                }

                intent.putExtra("from", "push");
                // Created outside the try, so a failure here propagates to the caller instead of
                // being printed.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {

                    PushNotifier.postNotification(notificationId,
                            builder
                                    .setContentIntent(pendingIntent)
                                    .setContentTitle(TextUtils.isEmpty(model.title) ? appName : model.title)
                                    .setContentText(model.abs)
                                    .build(), model);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } else if (!StringUtils.isEmpty(liveid)) {
            if (!PreferenceCache.getInstance().getBoolean("no_alert_time", true)) {
                return;
            }
        } else {
            Intent intent = DeepLinkRouter.buildPushIntent(context, model);
            if (intent == null) {
                return;
            }

            intent.putExtra("from", "push");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {

                PushNotifier.postNotification(notificationId,
                        builder
                                .setContentIntent(pendingIntent)
                                .setContentTitle(TextUtils.isEmpty(model.title) ? appName : model.title)
                                .setContentText(model.abs)
                                .build(), model);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * Builders from here use the default channel, whose importance is IMPORTANCE_DEFAULT, not the
     * high-importance push channel.
     */
    public static NotificationCompat.Builder getDefaultBuilder() {
        return createBuilder(defaultChannelId);
    }

    /**
     * 创建基本的Builder工厂方法, 也建议用此工厂方法创建Builder
     */
    public static NotificationCompat.Builder createBuilder(String channelId) {
        // Each builder is bound to the channel id it was created with.
        Context context = ContextUtils.getContext();
        return new NotificationCompat.Builder(context, channelId);
    }

    public void showIntentNotification(Context context, Intent intent, String title) {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    currentNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // currentNotificationId is called again here, so the notification id can differ from
            // the PendingIntent request code when the clock ticks between the two calls.
            PushNotificationHelper.notifyOnChannel(context, currentNotificationId(),
                    pendingIntent, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
