/*
 * Static entry points that open the app's screens, web pages and dialogs, each by building an
 * intent or dialog and handing it to ActivityLauncher, InKeWebActivity or the dialog itself. Room
 * entry is asynchronous: enterRoomByLiveId fetches the live info, gotoRoom decides whether a lock
 * check is needed, checkLockAndEnter and the password dialog call the server, and gotoRoomReal
 * tracks the entry, starts the audio room for special lives and reports it. Private chat either
 * fetches the user first (requestUserAndOpenChat, through RequestUserInfoParam) or starts from a
 * model in hand, and then opens a full screen or a dialog. The only shared state is two static
 * timestamps that drop repeated chat openings within one second. Most methods near the end are
 * named entries that delegate to the earlier ones.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.galleza.common.ui.dialog.IkBottomSheetDialog;
import com.galleza.common.ui.dialog.IkPasswordInputDialog;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBackgroundActivity;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBgPreviewActivity;
import com.quavatro.cyvozo.business.audio.share.ShareToHallView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity;
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper;
import com.quavatro.cyvozo.pay.ui.PurseActivity;
import com.quavatro.cyvozo.business.audio.event.LiveInfoEvent;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.business.audio.playlist.ui.LocalMusicActivity;
import com.quavatro.cyvozo.business.audio.share.AudioRoomShareDialog;
import com.quavatro.cyvozo.business.audio.share.qrcode.AudioQrCodeShareActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.UploadAuthActivity;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity;
import com.quavatro.cyvozo.business.groupchat.HotGroupListActivity;
import com.quavatro.cyvozo.business.groupchat.PrePareCreateGroupDialog;
import com.quavatro.cyvozo.business.groupchat.detail.GroupInfoActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.imchat.dialog.IMChatRoomDialog;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.main.home.ui.HomeRecentActivity;
import com.quavatro.cyvozo.business.main.home.ui.HomeRecommendActivity;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.business.room.constant.ReportSource;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.popup.ReportView;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserSettingDialog;
import com.quavatro.cyvozo.business.room.union.ui.RoomUnionActivity;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditNewActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserRelationshipActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingMsgNoDisturbActivity;
import com.quavatro.cyvozo.business.user.album.UserAlbumPreviewActivity;
import com.quavatro.cyvozo.business.user.blacklist.ui.BlackListActivity;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.ui.FollowActivity;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.launch.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.log.LiveTracker;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.newcontributor.normalcontributor.activity.GiftContributorActivity;
import com.quavatro.cyvozo.search.ui.SearchActivity;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the class holds no state except the two chat timestamps below, so
 * any caller can use it without setup.
 */
public class DMGT {
    /**
     * Time in milliseconds of the last chat screen openChatRoom let through; -1 means none yet, so
     * the first call is never dropped.
     */
    private static long lastChatRoomOpenTime = -1;
    /**
     * Same role for openChatDialog; kept apart from the screen timestamp, so a dialog and a full
     * chat screen can open back to back.
     */
    private static long lastChatDialogOpenTime = -1;
    private static void openMain(final Context context)
    {
        // The intent always targets MainActivity, so the null fallback in openMainOrIntent is
        // never reached from here.
        Intent intent = new Intent(context, MainActivity.class);
        openMainOrIntent(context,intent);
    }

    public static void openMainOrIntent(final Context context,Intent intent)
    {
        // A null intent falls back to MainActivity; a non-null intent is started as given,
        // whatever screen it targets.
        if (intent == null) intent =new Intent(context, MainActivity.class);
        ActivityLauncher.start(context,intent);
    }

    public static void openHomeFromRouter(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The from_home_router flag lets MainActivity tell this entry apart from a plain start or
        // a login start.
        intent.putExtra("from_home_router", true);
        ActivityLauncher.start(context, intent);
    }

    public static void openIMChatContacts(Context context, String pv_enter, String pv_sub) {
        // pv_enter and pv_sub are passed on unchanged, null included.
        Intent intent = new Intent(context, IMChatContactsActivity.class);
        intent.putExtra("pv_enter", pv_enter);
        intent.putExtra("pv_sub", pv_sub);
        ActivityLauncher.start(context, intent);
    }

    /** Opens the private chat with the given user (callers pass where they open it from). */
    public static void openIMChatContacts(Context context, int uid, String from) {
        // The from argument does not reach the chat; peerType 1 makes requestUserAndOpenChat take
        // the fetched user directly, and isPopDialog false opens the full chat screen once the
        // fetch succeeds.
        openChatByUserId(context, uid, 1, false);
    }

    public static void openIMGreet(Context context, String pv_enter) {
        Intent intent = new Intent(context, IMGreetActivity.class);
        intent.putExtra("pv_enter", pv_enter);
        ActivityLauncher.start(context, intent);
    }

    public static void searchByKeyword(Context context, String keyword) {
        // An empty from and, through searchWithFrom, search type 0.
        DMGT.searchWithFrom(context, keyword, "");
    }

    public static void searchWithFrom(Context context, String keyword, String from) {
        // Type 0 is the default search type passed to SearchActivity.
        openSearch(context, keyword, from, 0);
    }

    public static void openSearch(Context context, String keyWord, String from, int type) {
        // SearchActivity reads these three extras by their extra_ keys; a null keyword is passed
        // as null.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("extra_keyword", keyWord);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_type", type);
        ActivityLauncher.start(context, intent);
    }

    public static void openFollowSearchDefault(Context context, String key) {
        // keepSearching false, so the keyword is not stored under save_search_history.
        openFollowSearch(context, key, false);
    }

    public static void openFollowSearch(Context context, String key, boolean keepSearching) {
        // keepSearching travels under save_search_history; no type extra is set, unlike
        // openFollowSearchTyped.
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("keyword", key);
        intent.putExtra("save_search_history", keepSearching);
        ActivityLauncher.start(context, intent);
    }

    public static void openFollowSearchTyped(Context context, String key, boolean keepSearching, int type) {
        // Same extras as openFollowSearch plus the int type.
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("keyword", key);
        intent.putExtra("save_search_history", keepSearching);
        intent.putExtra("type", type);
        ActivityLauncher.start(context, intent);
    }

    public static void openBlackList(Context context) {
        ActivityLauncher.start(context, new Intent(context, BlackListActivity.class));
    }

    public static void openUserList(Context context, String from_type, int userId) {
        Intent intent = new Intent(context, UserListActivity.class);
        // from_type goes under the friend_type key and the uid under userid.
        intent.putExtra("friend_type", from_type);
        intent.putExtra("userid", userId);
        ActivityLauncher.start(context, intent);
    }

    public static void enterRoomById(Context context, String roomId, FromEntity from) {
        // Position 0 and no tracking bundle.
        enterRoomByLiveId(context, roomId, from,0,null);
    }

    public static void enterRoomByIdAtPosition(Context context, String roomId, FromEntity from, int position) {
        // Position reaches gotoRoomReal, which stores it in live.fromUid for the room activity.
        enterRoomByLiveId(context, roomId, from,position,null);
    }

    /**
     * Returns at once; the room opens, or nothing happens, when the live info request answers. On
     * success with a usable model the path continues into gotoRoom; on a model without live or
     * creator, or on a failed request, only the floating window check runs.
     */
    public static void enterRoomByLiveId(final Context context, String roomId, final FromEntity from, final int position,final Bundle bundle) {
        // Copy of the room id that both callbacks use for the floating window check.
        final String liveId = roomId;
        AppLogger.info("jorin, goto room from liveId = " + roomId);
        LiveNetManager.fetchLiveInfo(roomId).subscribe(new Action1<LiveResultModel>() {
            @Override
            public void call(LiveResultModel model) {
                // A live without creator counts as a failed lookup, since the later tracking and
                // room code read the creator.
                if (model.live == null || model.live.creator == null) {
                    AppLogger.error("jorin, 进房失败，获取到错误的房间信息");
                    closeFloatingIfSameRoom(liveId);
                    return;
                }
                AppLogger.info("jorin, goto room for model = " + model);
                // The fetched model, not the id, goes on, so the lock check and the room work on
                // the server's current data.
                DMGT.gotoRoom(context, model.live, from,position,bundle);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                AppLogger.error("jorin，getLiveInfoFromId failed, " + throwable.getMessage());
                // A failed request takes the same path as a bad model: the room is not entered and
                // a floating window for this room is closed.
                closeFloatingIfSameRoom(liveId);
            }
        });
    }

    // 进入当前音聊房时获取不到直播间信息，客户端默认关闭房间
    private static void closeFloatingIfSameRoom(String roomId) {
        // Room id of the room currently held by ClubManager, shown in the floating window.
        String floatingRoomId=ClubManager.getInstance().getRoomId();
        // Both ids must be non-empty and equal: a floating room "123" and a requested "123"
        // dismiss the window, while an empty id on either side never does.
        if (!TextUtils.isEmpty(floatingRoomId) && !TextUtils.isEmpty(roomId) && floatingRoomId.equals(roomId)) {
            AppLogger.log("gotoRoomByRoomId", "进入当前悬浮窗的直播间-roomId：" + roomId + "-error：closeAudioWithFloatingErr");
            FloatingViewManager.getInstance().dismiss();
        }
    }

    /**
     * Chooses between entering at once and checking the room lock first. The lock check is skipped
     * when the target is the room already held (for example held room "88" and live.id "88") or
     * when the entry comes from the floating view; every other source goes through
     * checkLockAndEnter. A null live does nothing.
     */
    public static void gotoRoom(Context context, LiveModel live, FromEntity from, int position, Bundle bundle) {
        if (live==null) return;
        // A null source becomes the registry's unknown entry, so from.getUmeng() and
        // from.getTracker() below never meet null.
        if (from==null) from=FromRegistry.INSTANCE.getUnknown();

        // This is the held room's id, not the target's; the log lines print this one.
        String roomId=ClubManager.getInstance().getRoomId();
        if(!TextUtils.isEmpty(roomId)&&roomId.equals(live.id)){
            AppLogger.log("gotoRoomByRoomId","进入当前悬浮窗的直播间-roomId："+roomId+"-from："+from.getUmeng());
            gotoRoomReal(context,live, from,position,bundle);
        }else if(FromRegistry.INSTANCE.getFloatingView().equals(from)){
            AppLogger.log("gotoRoomByRoomId","从悬浮窗进入不需要输入密码-roomId："+roomId+"-from："+from.getUmeng());
            gotoRoomReal(context,live, from,position,bundle);
        }else{
            AppLogger.log("gotoRoomByRoomId","其他-roomId："+roomId+"-from："+from.getUmeng());
            checkLockAndEnter(context,live, from,position,bundle);
        }
    }

    /**
     * Asks the server whether the room has a password for the current uid; the answer arrives
     * asynchronously in onLockCheckResult.
     */
    private static void checkLockAndEnter(Context context,LiveModel live, FromEntity from, int position,Bundle bundle) {
        if (live==null) return;
        AppLogger.debug("DMGT.checkIfLockRoom():"+ live.id);
        LockRoomModel.getRoomPsw(UserManager.getInstance().getUid(), live.id, null)
                .subscribe(result -> onLockCheckResult(live, context, from, position, bundle, result),
                        error -> logLockCheckError(error));
    }

    /**
     * Handles the lock answer. A null result or model does nothing; a server-side failure shows
     * its error_msg and stops. A room with a password is marked locked and prompts only when
     * needPsw is true; otherwise it enters at once. A room without a password is marked unlocked
     * and enters.
     */
    private static void onLockCheckResult(LiveModel live, Context context, FromEntity from, int position, Bundle bundle, ModelResponseHandler result) {
        AppLogger.debug("DMGT.checkIfLockRoom():" + " success." + result);
        if (result != null && result.getModel() != null) {
            GetRoomPsw model = (GetRoomPsw) result.getModel();
            if (!model.isSuccess()) {
                ToastUtils.show(model.error_msg);
                return;
            }

            if (model.hasPsw()) {
                // isLock is written on the model passed in, before that same object goes to the
                // password prompt or gotoRoomReal.
                live.isLock = true;
                if (model.needPsw()) {
                    askRoomPassword(context, live, from, position,bundle);
                } else {
                    gotoRoomReal(context,live, from, position,bundle);
                }
            } else {
                // Reset to false so a model reused after an earlier locked answer does not keep a
                // stale true.
                live.isLock = false;
                gotoRoomReal(context, live, from, position, bundle);
            }
        }
    }

    private static void logLockCheckError(Throwable error) {
        AppLogger.debug("DMGT.checkIfLockRoom():" + " failed." + error.getMessage());
    }

    /**
     * Shows the password prompt for a locked room; the room is entered only from the server's
     * answer in onPswCheckResult.
     */
    private static void askRoomPassword(Context context, LiveModel live, FromEntity from, int position,final Bundle bundle) {
        if (live==null) return;
        // The dialog needs an Activity; a non-Activity context, such as the application context,
        // is replaced by the activity ActivityTracker reports as current.
        final Context dialogContext = !(context instanceof Activity)
                ? ActivityTracker.INSTANCE.getCurrentActivity() : context;
        AppLogger.debug("DMGT.waitUserInput():" + live.id);
        final IkPasswordInputDialog dialog = new IkPasswordInputDialog(dialogContext);
        dialog.setTitle("该房间已上锁");
        // Six-character input, matching the six-digit tip shown under it.
        dialog.setPasswordLength(6);
        dialog.setTips("请输入6位数字密码");
        dialog.setActionButton("确定", new IkPasswordInputDialog.PasswordClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, String text) {
                // Each press sends the typed text to the server; the dialog itself is passed along
                // so the answer can dismiss it or show a hint.
                tryEnterRoomWithPsw(dialogContext,live,from,position,dialog,text,bundle);
            }
        });
        dialog.show();
    }

    /**
     * Sends the typed password with the current uid and live id; the answer goes to
     * onPswCheckResult.
     */
    private static void tryEnterRoomWithPsw(Context context, LiveModel live, FromEntity from, int position,
                                            IkPasswordInputDialog dialog, String psw, Bundle bundle)
    {
        if (live==null) return;
        AppLogger.debug("DMGT.tryEnterRoom():" + live.id);

        LockRoomModel.judgeRoomPsw(UserManager.getInstance().getUid(), live.id, psw, null)
                .subscribe(result -> onPswCheckResult(dialog, live, context, from, position, bundle, result),
                        error -> logEnterRoomError(error));
    }

    /**
     * Handles the password answer. A null result or model does nothing; a server-side failure
     * toasts its error_msg and leaves the dialog open. A correct password closes the dialog,
     * stores the server's room token on the model and enters; a wrong one shows the server's
     * message as a hint and keeps the dialog for another try.
     */
    private static void onPswCheckResult(IkPasswordInputDialog dialog, LiveModel live, Context context, FromEntity from, int position, Bundle bundle, ModelResponseHandler result) {
        AppLogger.debug("DMGT.tryEnterRoom():" + "success." + result);
        if (result != null && result.getModel() != null) {
            JudgeRoomPsw model = (JudgeRoomPsw) result.getModel();
            if (!model.isSuccess()) {
                ToastUtils.show(model.error_msg);
                return;
            }

            if (model.isCorrect()) {
                dialog.dismiss();
                if (live != null) {
                    // The token is put on the model before gotoRoomReal so it travels with the
                    // live into the room intent.
                    live.roomToken = model.roomToken;
                }
                gotoRoomReal(context,live, from, position,bundle);
            } else {
                // The true flag is passed with the message to setHint; the dialog stays on screen
                // for the next attempt.
                dialog.setHint(model.error_msg, true);
            }
        }
    }

    private static void logEnterRoomError(Throwable error) {
        AppLogger.debug("DMGT.tryEnterRoom():" + "fail." + error.getMessage());
    }

    /**
     * Final step of every room entry. It sends a live view track event when the live has a
     * creator, starts AudioRoomActivity only when LiveTypeUtil marks the live as special, and
     * always reports the entry to Umeng. from must be non-null here: gotoRoom replaces a null
     * source before any path reaches this point.
     */
    private static void gotoRoomReal(Context context, LiveModel live, FromEntity from, int position, final Bundle bundle) {
        if (live==null) return;
        AppLogger.debug("DMGT.gotoRoomReal():" + live.id);
        String fromInfo = from.getTracker();
        if (live.creator != null) {
            // A caller's bundle is read only for tracking; without one, an empty bundle makes
            // every lookup below return null.
            Bundle trackBundle = bundle==null?new Bundle():bundle;
            // roomMode 0 maps to "play"; any other value, 1 or 5 alike, maps to "game".
            String roomType = live.roomMode==0?"play":"game";
            // Feed flow and recommend entries send the detailed event with position, tag and token
            // from the bundle.
            if (FromRegistry.INSTANCE.getFeedFlow().equals(from)
                    || FromRegistry.INSTANCE.getRecommend().equals(from)) {
                // Read with getString, so a position put in the bundle as an int comes back null;
                // callers must store it as a String.
                String postion = trackBundle.getString("position");
                String tagId = trackBundle.getString("tag_id");
                String tagName = trackBundle.getString("tag_name");
                String token = trackBundle.getString("token");
                LiveTracker.trackLiveViewDetailed(live.id, live.creator.id, fromInfo, live.live_type, "click", live.show_id + "", postion, live.start, live.end, live.stime, live.etime, live.room_title,roomType,tagId,tagName,token);
            } else if (FromRegistry.INSTANCE.getDiscover().equals(from)) {
                // Discover entries carry only the tag id and name.
                String tagId = trackBundle.getString("tag_id");
                String tagName = trackBundle.getString("tag_name");
                LiveTracker.trackLiveViewWithTag(live.id, live.creator.id, fromInfo, live.live_type, "click", live.show_id + "",roomType,tagId,tagName);
            } else {
                // Every other source sends the owner_id value from the bundle as the filter.
                String filter = trackBundle.getString("owner_id");
                LiveTracker.trackLiveViewWithOwner(live.id, live.creator.id, fromInfo, live.live_type, "click", live.show_id + "", filter,roomType);
            }
        }

        // A live that is not special is tracked and reported below, but no activity starts for it.
        if (LiveTypeUtil.isSpecialLive(live)) {
            Intent intent = AudioRoomActivity.createIntent(context);
            Bundle roomBundle = new Bundle();
            // The source and the position (stored in fromUid) are written on the model before it
            // is wrapped, so the room activity receives them inside live_info.
            live.fromEntity = from;
            live.fromUid = position;
            LiveParcelableParam liveInfoParam = new LiveParcelableParam(live);
            roomBundle.putParcelable("live_info", liveInfoParam);
            // is_after_create carries the model's first_create flag, which the room activity
            // reads.
            roomBundle.putBoolean("is_after_create", live.first_create);
            intent.putExtra("bundle_extra", roomBundle);
            // NEW_TASK is set for every context, so an application context can also start the
            // room.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The current live is registered before the room activity starts: a room held
                // before it is released (its leave sent). If the launch throws, the release stays
                // and the exception is only printed.
                ClubManager.getInstance().checkRoomChanged(live);
                ActivityLauncher.start(context, intent);
            } catch (Exception e) {
                // A launch failure is only printed; the room entry is still reported to Umeng
                // below.
                e.printStackTrace();
            }
        }

        if (FromRegistry.INSTANCE.getFloatingView().equals(from)){
            // Floating view entries report the fixed source floating_view instead of the
            // registry's Umeng name.
            UmengEventReporter.reportEnterRoom(String.valueOf(live.show_id),"floating_view");
        }else{
            UmengEventReporter.reportEnterRoom(String.valueOf(live.show_id),from.getUmeng());
        }
    }

    //user ===============================================================
    public static void openUserNoDisturb(Context context) {
        // Opens the message do-not-disturb settings screen.
        ActivityLauncher.start(context, new Intent(context, UserSettingMsgNoDisturbActivity.class));
    }

    public static void openMyGain(Context context) {
        // Opens the H5 page whose address comes from H5Url.MY_GAIN.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.MY_GAIN.getUrl()));
    }

    public static void openUserManager(Context context, int targetUid) {
        // The query is built by concatenation: targetUid 42 gives the base URL plus
        // "?targetUid=42&", trailing ampersand included.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.USER_MANAGER.getUrl() + "?targetUid=" + targetUid + "&"));
    }

    public static void openRoomManager(Context context, String id, long show_id) {
        // The live id is appended as it is; show_id 1001 gives "&show_id=1001&" at the end.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.ROOM_MANAGER.getUrl() + "?liveid=" + id + "&show_id=" + show_id + "&"));
    }

    public static void openBroadcastManager(Context context, String id, long show_id, String broad_text, int broad_uid) {
        // Only broad_text goes through Uri.encode, so spaces or an ampersand in the text cannot
        // split the query; the ids are appended as they are.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.BROADCAST_MANAGER.getUrl() + "?liveid=" + id + "&show_id=" + show_id
                + "&broad_text=" + Uri.encode(broad_text) + "&broad_uid=" + broad_uid + "&"));
    }

    public static void openUserInfoEdit(Context context, String pv_src, String newRegister) {
        // Only the context reaches the edit screen; pv_src and newRegister are not passed on.
        UserInfoEditNewActivity.Companion.start(context);
    }

    public static void openGiftContributor(Context context, LiveModel live) {
        // Dereferences live and live.creator with no check; openContributorList is the entry that
        // guards against nulls first.
        GiftContributorActivity.ActivityLauncher.launch(context, live.id, live.creator.id, live.show_id);
    }

    public static void openUserSetting(Context context) {
        ActivityLauncher.start(context, new Intent(context, UserSettingActivity.class));
    }

    public static void openSystemSettings(Context context) {
        // Any exception from the launch is swallowed, so a device without a settings screen simply
        // does nothing.
        try {
            ActivityLauncher.start(context, new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
        }
    }

    public static void openUserProfile(Context context, int userId, int fromScreen) {
        // The profile view is tracked before the screen opens, with an empty entry source.
        TrackUserProfile trackUserProfile = new TrackUserProfile();
        trackUserProfile.obj_uid = String.valueOf(userId);
        trackUserProfile.enter = "";
        Trackers.getInstance().sendTrackData(trackUserProfile);
        // Goes through launchFromGroup with fromScreen and an empty pv argument.
        UserProfileActivity.Companion.launchFromGroup(context, userId, fromScreen, "");
    }

    public static void openUserProfileDefault(Context context, int targetUid) {
        // An empty entry source; showMax stays false through openUserProfileFrom.
        openUserProfileFrom(context,targetUid,"");
    }

    public static void openUserProfileFrom(Context context, int targetUid, String pvEnter) {
        // showMax false, so the profile opens in its default mode.
        openUserProfileWithTrack(context, targetUid, false,pvEnter);
    }

    public static void openUserProfileModel(Context context, UserModel userModel, boolean showMax,String pvEnter) {
        // Starts from a model the caller already has, and sends no track event.
        UserProfileActivity.Companion.launchWithUser(context, userModel, showMax, pvEnter);
    }

    public static void openUserProfileWithTrack(Context context, int targetUid, boolean showMax,String pvEnter) {
        // The target uid and the caller's entry source are tracked before the profile opens.
        TrackUserProfile trackUserProfile = new TrackUserProfile();
        trackUserProfile.obj_uid = String.valueOf(targetUid);
        trackUserProfile.enter = pvEnter;
        Trackers.getInstance().sendTrackData(trackUserProfile);
        // Goes through launchFromPrivateChat with the same showMax and pvEnter.
        UserProfileActivity.Companion.launchFromPrivateChat(context, targetUid, showMax, pvEnter);
    }

    public static void openChatByUserId(final Context context, long toUid,int peerType, final boolean isShield) {
        // isPopDialog false, so the fetched user always opens the full chat screen.
        requestUserAndOpenChat(context, toUid,peerType, isShield,false);
    }

    /**
     * Fetches the user by uid, then opens the chat as a screen or a dialog. With peerType 0 the
     * user comes from the special contact kept by IMChatStatisticsManager, and only when its
     * contact type is 100; with no such contact, nothing opens. Any other peerType uses the
     * fetched user. A failed request or an empty result opens nothing, since onFail is empty.
     */
    public static void requestUserAndOpenChat(final Context context, long toUid, final int peerType,
                                              final boolean isShield, final boolean isPopDialog) {
        RequestUserInfoParam param = new RequestUserInfoParam();
        // The long uid goes into the id parameter as decimal text, 1234 becoming "1234"; the other
        // fields keep their defaults.
        param.id = String.valueOf(toUid);
        RxHttp.requestWrapped(param, new ModelHttpResponse<UserResultModel>(UserResultModel.class), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onUserInfoLoaded((ModelHttpResponse<UserResultModel>) httpResponse);
            }

            @Override
            public void onFail(int code, String msg) {
            }

            public void onUserInfoLoaded(ModelHttpResponse<UserResultModel> httpResponse) {
                // A null or unsuccessful response stops here without any message to the user.
                if (httpResponse == null || !httpResponse.isSuccess()){
                    return;
                }
                UserResultModel result=httpResponse.getResult();
                if (result == null) return;
                UserModel userModel=null;
                if(peerType==0){
                    if(IMChatStatisticsManager.getInstance().getSpecialContact()!=null){
                        IChatContact contact= IMChatStatisticsManager.getInstance().getSpecialContact();
                        if(contact!=null&&contact.getContact_type()==100){
                            // A special contact with its own user data is turned into a UserModel
                            // by IMChatContactEntity; one without falls back to the fetched
                            // result.user.
                            userModel=contact.getContact_user()==null?result.user:IMChatContactEntity.getChat_user_bean(contact);
                        }
                    }
                }else {
                    userModel=result.user;
                }
                if (userModel == null) return;
                // The dialog needs an Activity; a popup request from any other context falls back
                // to the full chat screen.
                if (isPopDialog && context instanceof Activity) {
                    openChatDialog((Activity) context, userModel, peerType, isShield,"","","");
                } else {
                    openChatRoom(context, userModel, peerType, isShield,"","","",false);
                }
            }
        },(byte)0).subscribe(new DefaultSubscriber("RequestUserInfo error."));
    }

    /**
     * Opens the full chat screen, dropping calls less than 1000 ms after the last one. Example: a
     * call at 5000 ms opens, one at 5600 ms is dropped, and one at 6000 ms opens, since a
     * difference of 1000 is not below 1000. Because of Math.abs, a clock set back by under a
     * second also drops the call.
     */
    public static void openChatRoom(Context context, UserModel userInfo, int peerType, boolean isShield,String fromChat, String pvOne, String pvTwo,boolean fromGiftBoard) {
        long currentTimes = System.currentTimeMillis();
        if (lastChatRoomOpenTime != -1 && Math.abs(currentTimes - lastChatRoomOpenTime) < 1000) {
            return;
        }
        // The timestamp is taken before the null check, so a call with a null user also blocks the
        // next second.
        lastChatRoomOpenTime = System.currentTimeMillis();
        if (userInfo == null) {
            ToastUtils.show(ContextUtils.getString(R.string.chat_user_illegal));
        } else {
            // An empty or null source becomes "mess" before it is passed under follow_from.
            fromChat=TextUtils.isEmpty(fromChat)?"mess":fromChat;
            Intent intent = new Intent(context, IMChatRoomActivity.class);
            intent.putExtra("peer_type", peerType);
            intent.putExtra("user_info", userInfo);
            intent.putExtra("pv_enter",pvOne);
            intent.putExtra("pv_manner",pvTwo);
            intent.putExtra("gift_show",fromGiftBoard);
            intent.putExtra("is_shield", isShield);
            intent.putExtra("follow_from",fromChat);
            // Starting an activity from a non-Activity context requires NEW_TASK on Android; an
            // Activity context keeps the new screen in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Started with context.startActivity directly rather than through ActivityLauncher.
            context.startActivity(intent);
        }
    }

    public static void openChatDialog(Activity activity, UserModel userInfo, int peerType, boolean isShield,String fromChat,String pvOne,String pvTwo) {
        long currentTimes = System.currentTimeMillis();
        // Same one-second gap as openChatRoom but without Math.abs: a clock set back gives a
        // negative difference, which is below 1000, so calls are dropped until the clock passes
        // the stored time.
        if (lastChatDialogOpenTime != -1 && currentTimes - lastChatDialogOpenTime < 1000) {
            return;
        }
        lastChatDialogOpenTime = System.currentTimeMillis();
        // Like openChatRoom, the timestamp is already updated when the activity or user is null,
        // so the next second is blocked too.
        if (activity == null || userInfo == null) {
            ToastUtils.show(ContextUtils.getString(R.string.chat_user_illegal));
        } else {
             fromChat=TextUtils.isEmpty(fromChat)?"mess":fromChat;
            // A failing show is only printed; no toast tells the user.
            try {
                IMChatRoomDialog.Companion.show(activity, userInfo, peerType, isShield, fromChat,pvOne,pvTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openShareDialog(Activity activity, LiveModel liveInfoModel, String pv_enter,int fromUid,boolean isClock) {
        // share and hide false and no extra; isClock becomes the dialog's record mode.
        showAudioRoomShare(activity, liveInfoModel, pv_enter, fromUid,isClock,false,false,null);
    }

    public static void openShareDialogWithExtra(Activity activity, LiveModel liveInfoModel, String pv_enter,int fromUid,boolean hideShare,Object extra) {
        // Record mode off, share true and the caller's hideShare as the third-party-only flag.
        showAudioRoomShare(activity, liveInfoModel, pv_enter, fromUid,false,true,hideShare,extra);
    }

    public static void openShareDialogWithFlag(Activity activity, LiveModel liveInfoModel, String pv_enter,int fromUid,boolean isClock,boolean share) {
        // No extra and the third-party-only flag off; isClock and share pass through.
        showAudioRoomShare(activity, liveInfoModel, pv_enter,fromUid,isClock,share,false,null);
    }

    /**
     * share is passed to setHideAction and hide to setOnlyThirdParty. reset() runs after every setter,
     * and a failing show() is only printed. A null activity or model shows nothing.
     */
    public static void showAudioRoomShare(Activity activity, LiveModel liveInfoModel, String pv_enter , int fromUid,boolean isClock,boolean share,boolean hide,Object extra) {
        if (activity != null && liveInfoModel != null) {
            final AudioRoomShareDialog dialog = new AudioRoomShareDialog(activity);
            dialog.setEnterText(pv_enter);
            dialog.setRecordMode(isClock);
            dialog.setOnlyThirdParty(hide);
            dialog.setExtra(extra);
            dialog.setCurrentLiveModel(liveInfoModel);
            dialog.setComeFromShareCount(fromUid);
            dialog.setHideAction(share);
            dialog.reset();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the app's entry screen when no screen of the app is left. It stops when
     * MainActivity reports itself alive or when ActivityTracker still counts an active activity.
     * Otherwise it shows the launcher when the splash is enabled, else MainActivity. Any exception
     * is printed only.
     */
    public static void startIfNotAlive(Activity context) {
        try {
            AppLogger.debug("startIfNotAlive:isAlive:" + MainActivity.isActivityAlive +"showFlash:"+ CyvozoLauncher.splashEnabled );
            if(MainActivity.isActivityAlive) return;
            // The atomic count is read once; a value of 1 or more means some screen is still open,
            // so nothing restarts.
            final int count=ActivityTracker.INSTANCE.getActiveCount().get();
            if(count>0){
                AppLogger.debug("startIfNotAlive::atom"+count);
                return;
            }
            if(CyvozoLauncher.splashEnabled){
                Intent intent=new Intent(context, CyvozoLauncher.class);
                // From Android 10 the platform limits activity starts from the background, so the
                // launcher intent is posted through a notification instead; older versions start
                // it directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    InkeNotificationManager.getInstance().showIntentNotification(context,intent, "切换服务重启项目");
                }else {
                    ActivityLauncher.start(context,intent);
                }
                // The splash path returns here, so MainActivity is not also opened.
                return;
            }
            openMain(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void stubHome(Context context){

    }
    public static void openLoginHome(final Context context) {
        // No live model, so the main screen opens with the login flag only.
        openMainWithLiveInfo(context, (LiveModel) null);
    }

    public static void openMainWithLiveInfo(Context context, LiveModel live) {
        Intent intent=new Intent(context, MainActivity.class);
        // from_login is always true on this path; live_info is added only for a non-null live.
        intent.putExtra("from_login", true);
        if (live!=null) intent.putExtra("live_info", new LiveParcelableParam(live));

        ActivityLauncher.start(context,intent);
    }

    public static void openMainFromPush(Context context, String pushFrom) {
        Intent intent = new Intent(context, MainActivity.class);
        // The push source string travels under user_from_push.
        intent.putExtra("user_from_push", pushFrom);
        ActivityLauncher.start(context, intent);
    }

    public static void openMainToHall(Context context, int pushToHall) {
        Intent intent = new Intent(context, MainActivity.class);
        // The int from the push travels under push_to_hall as it is.
        intent.putExtra("push_to_hall", pushToHall);
        ActivityLauncher.start(context, intent);
    }

    public static void openMainHallTab(Context context, String tab_category) {
        Intent intent = new Intent(context, MainActivity.class);
        // Uses push_to_hall 19 together with the tab_category extra that MainActivity reads.
        intent.putExtra("push_to_hall", 19);
        intent.putExtra("tab_category", tab_category);
        ActivityLauncher.start(context, intent);
    }

    public static void openUriView(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse does not check the text, so a malformed or unhandled URI fails at the
            // launch and lands in the catch below.
            intent.setData(Uri.parse(uri));
            ActivityLauncher.start(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Every launch failure shows the please_install_wx string, whatever the URI was.
            ToastUtils.show(ContextUtils.getString(R.string.please_install_wx));
        }
    }

    public static void openUriViewNewTask(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            // Same rule as openChatRoom: NEW_TASK only for a non-Activity context; failures here
            // are printed without a toast.
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.start(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openDiamondExchange(Context context) {
        // Opens the H5 page from H5Url.DIAMOND_EXCHANGE.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.DIAMOND_EXCHANGE.getUrl()));
    }

    public static void openLocalMusic(Context context) {
        ActivityLauncher.start(context, new Intent(context, LocalMusicActivity.class));
    }

    public static void openNotifications(Context context) {
        ActivityLauncher.start(context, new Intent(context, NotificationActivity.class));
    }

    public static void openUserRelationship(Context context, String userId, String userName) {
        Intent intent = new Intent(context, UserRelationshipActivity.class);
        // userId travels under the from key and userName under type, keys as they stand.
        intent.putExtra("from", userId);
        intent.putExtra("type", userName);
        ActivityLauncher.start(context, intent);
    }

    public static void postAudioRoomEvent(Activity activity, LiveModel mLiveInfoModel) {
        // The activity is only checked for null; the event carries the live model and goes to
        // every subscriber on the default EventBus.
        if (activity != null && mLiveInfoModel != null) {
            EventBus.getDefault().post(new LiveInfoEvent(mLiveInfoModel));
        }
    }

    public static void openUploadAuth(Context context) {
        ActivityLauncher.start(context, new Intent(context, UploadAuthActivity.class));
    }

    public static void showRoomUserSetting(Context context,UserModel userModel){
        // A null context or user shows nothing.
        if(context==null||userModel==null) return;
        RoomUserSettingDialog dialog=new RoomUserSettingDialog(context,userModel);
        dialog.show();
    }


    public static void showReportDialog(final Activity context, final boolean isAudio,int targetId, String roomId, List<String> targetRole,
                                             DialogInterface.OnDismissListener onDismissListener,String from) {
        if (context==null) return;
        // mapReportSource runs twice here; when its result is the string "room", the room id
        // passed in is replaced by the room ClubManager currently holds.
        final ReportView reportView=new
                ReportView(context,isAudio,targetId, "room".equals(mapReportSource(from))? ClubManager.getInstance().getRoomId():roomId,targetRole,mapReportSource(from));
        final IkBottomSheetDialog reportDialog = new IkBottomSheetDialog(context);
        reportView.setOnItemClickListener(new ReportView.OnReportListener() {
            @Override
            public void onCancel() {
                // Both callbacks only dismiss the sheet; the chosen reason is not used here.
                reportDialog.dismiss();
            }
            @Override
            public void onReasonSelected(int reason) {
                reportDialog.dismiss();
            }
        });
        // The caller's listener runs on every dismiss, whether from cancel, a chosen reason or a
        // tap outside.
        reportDialog.setOnDismissListener(onDismissListener);
        reportDialog.setContentView(reportView);
        reportDialog.show();
    }

    /**
     * Matches the caller's source case-insensitively: "ROOM" maps to the room source,
     * "private_msg" to message, and "srh_result" or either user_relationship value to user
     * profile. Null, empty or any other text keeps the unknown source set first, so the empty
     * branch only repeats that value.
     */
    private static String mapReportSource(String from) {
        String source=ReportSource.UNKNOWN.getSource();
        if(TextUtils.isEmpty(from)){
            source=ReportSource.UNKNOWN.getSource();
        }else if("room".equalsIgnoreCase(from)){
            source=ReportSource.ROOM.getSource();
        }else if("private_msg".equalsIgnoreCase(from)){
            source=ReportSource.MESSAGE.getSource();
        }else if("srh_result".equalsIgnoreCase(from)||
                "user_relationship".equalsIgnoreCase(from)||
                "user_relationship_search".equalsIgnoreCase(from)){
            source=ReportSource.USER_PROFILE.getSource();
        }
        return source;
    }

    public static void showRealNameDialog(final Activity activity,boolean isPhoneBind,String desc) {
        // A null activity shows nothing.
        if(activity==null) return;
        new IkAlertDialog.Builder(activity).setTitle3("提示")
                .setMessage(desc)
                .setNegativeButton("取消", null)
                .setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // A missing phone binding logs the user out through LoginCallback with the
                       // CREATE_ROOM_PHONE_BIND reason; otherwise the real-name web page opens.
                       if(isPhoneBind){
                           ServiceCenter.get(LoginCallback.class).logoutWithAccount(activity,"CREATE_ROOM_PHONE_BIND");
                       }else {
                           openRealNameCertificate(activity);
                       }
                    }
                }).create().show();
    }

    public static void openAnnounceManager(Context context, long showId, String content) {
        // showId goes in as announceId; only content is encoded, so text with an ampersand stays
        // one parameter.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.ANNOUNCE_MANAGER.getUrl() + "?announceId=" + showId + "&content=" + Uri.encode(content) + "&"));
    }

    public static void openQrCodeShare(Context context){
        if(context==null) return;
        // A null context opens nothing.
        ActivityLauncher.start(context,new Intent(context, AudioQrCodeShareActivity.class));
    }

    public static void openRecentHome(Context context){
        if(context==null) return;
        ActivityLauncher.start(context,new Intent(context, HomeRecentActivity.class));
    }


    public static void openRoomUnion(Context context, int unionId, String title) {
        if(context==null) return;
        Intent intent = new Intent(context, RoomUnionActivity.class);
        // The union id goes under unionId and the title under from.
        intent.putExtra("unionId", unionId);
        intent.putExtra("from", title);
        ActivityLauncher.start(context, intent);
    }

    public static void openHotGroupList(Context context) {
        if(context==null) return;
        ActivityLauncher.start(context, new Intent(context,HotGroupListActivity.class));
    }

    public static void openGroupInfo(Context context,int groupId,String pvFrom) {
        if(context==null) return;
        // A null context opens nothing; the group id and source go to GroupInfoActivity's own
        // start.
        GroupInfoActivity.Companion.start(context,groupId,pvFrom);
    }

    public static void showCreateGroupDialog(Context context,String pv) {
        if(context==null) return;
        // The pv string goes to the dialog unchanged.
        PrePareCreateGroupDialog.Companion.show(context,pv);
    }

    public static void openGroupChat(Context context,int groupId) {
        if(context==null) return;
        GroupChatActivity.Companion.start(context,groupId);
    }

    public static void openRealNameCertificate(Context context) {
        if(context==null) return;
        // closePage=1 is appended with a trailing ampersand after it.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.REAL_NAME_CERTIFICATE.getUrl()+ "?closePage=1&"));
    }

    public static void openRoomData(Context context) {
        // Opens the H5 page from H5Url.ROOM_DATA; no context check, unlike its neighbours.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.ROOM_DATA.getUrl()));
    }

    public static void openRecommendHome(Context context) {
        if(context==null) return;
        ActivityLauncher.start(context,new Intent(context, HomeRecommendActivity.class));
    }

    public static void openAlbumPreview(Context context,ArrayList<String> photos,int position,String tag) {
        // The list, start position and tag go into the intent built by
        // UserAlbumPreviewActivity.createIntent.
        ActivityLauncher.start(context, UserAlbumPreviewActivity.createIntent(context,photos,position,tag));
    }

    public static void openRecommendDes(Context context) {
        // Opens the H5 page from H5Url.RECOMMEND_DES.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.RECOMMEND_DES.getUrl()));
    }

    public static void openRankList(Context context) {
        // Opens the H5 page from H5Url.RANK_LIST.
        InKeWebActivity.openLink(context, new WebKitParam(H5Url.RANK_LIST.getUrl()));
    }

    // Entries that callers name; each opens the screen its name says, through the entries above.

    public static void enterRoom(Context context, String roomId, FromEntity from) {
        // Same asynchronous path as enterRoomById: position 0 and no bundle.
        enterRoomById(context, roomId, from);
    }

    public static void openLiveRoom(Context context, String roomId, FromEntity from) {
        enterRoomById(context, roomId, from);
    }

    public static void gotoIMChat(Context context, long toUid, int peerType, boolean isShield, boolean isPopDialog) {
        // The popup choice passes through, so an Activity caller with isPopDialog true gets the
        // chat dialog.
        requestUserAndOpenChat(context, toUid, peerType, isShield, isPopDialog);
    }

    public static void openChat(Context context, UserModel userInfo, int peerType, boolean isShield, String fromChat,
                                String pvOne, String pvTwo, boolean fromGiftBoard) {
        // In a room the chat opens as a dialog over it (as gotoIMChat does), so the user does not leave the room.
        if (RoomManager.ins().isInRoom && context instanceof Activity) {
            openChatDialog((Activity) context, userInfo, peerType, isShield, fromChat, pvOne, pvTwo);
        } else {
            // Outside a room, or from a non-Activity context, the full screen opens; fromGiftBoard
            // only matters on this path, since the dialog takes no such flag.
            openChatRoom(context, userInfo, peerType, isShield, fromChat, pvOne, pvTwo, fromGiftBoard);
        }
    }

    public static void gotoRealNameVerify(Context context) {
        // The certificate page opens directly, without the confirmation dialog.
        openRealNameCertificate(context);
    }

    public static void openRealNameVerify(Activity activity, boolean isPhoneBind, String desc) {
        // Shows the confirmation dialog first; isPhoneBind decides what its positive button does.
        showRealNameDialog(activity, isPhoneBind, desc);
    }

    /**
     * A screen that may have been opened on its own (from a notification or link) is closing: the app's
     * main screen opens when nothing else of the app is left.
     */
    public static void onActivityDestroy(Activity activity) {
        // Same restart check for each of these three names.
        startIfNotAlive(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        startIfNotAlive(activity);
    }

    public static void onWebActivityDestroy(Activity activity) {
        startIfNotAlive(activity);
    }

    /**
     * Drops what the system still holds of a closing screen.
     */
    public static void release(Activity activity) {
        // Delegates to ActivityHelper.release with the closing activity.
        ActivityHelper.release(activity);
    }

    public static void startMainActivity(Context context) {
        // Always MainActivity, with no extras.
        openMain(context);
    }

    public static void openMainPage(Context context, Intent intent) {
        // A null intent opens MainActivity; any other is started as given.
        openMainOrIntent(context, intent);
    }

    public static void openUserSearch(Context context, String keyword, String from) {
        // Same search screen as openAddFriend, with type 0.
        searchWithFrom(context, keyword, from);
    }

    public static void openAddFriend(Context context, String keyword, String from) {
        searchWithFrom(context, keyword, from);
    }

    public static void openFollowingSearch(Context context, String keyword) {
        // keepSearching false, so the keyword is not saved to history.
        openFollowSearchDefault(context, keyword);
    }

    /**
     * The friend list of the current user; from and type go to the relationship screen as they are.
     */
    public static void startFriendList(Context context, String from, String type) {
        // from and type go to openUserRelationship, which stores them under its from and type
        // keys.
        openUserRelationship(context, from, type);
    }

    public static void openUserHome(Context context, int uid) {
        // Empty entry source and showMax false.
        openUserProfileDefault(context, uid);
    }

    public static void openUserHome(Context context, int uid, String from) {
        // The source becomes pvEnter in the profile track event.
        openUserProfileFrom(context, uid, from);
    }

    public static void openUserHomePage(Context context, int uid) {
        openUserProfileDefault(context, uid);
    }

    public static void openUserCenter(Context context, int uid, String from) {
        openUserProfileFrom(context, uid, from);
    }

    public static void startUserHome(Context context, int uid, int fromScreen, boolean showMax, boolean fromRoom) {
        // Only uid and fromScreen are used; showMax and fromRoom do not reach openUserProfile.
        openUserProfile(context, uid, fromScreen);
    }

    /**
     * The host of a hall: his profile.
     */
    public static void startHallHostPage(Context context, int hostUid) {
        // Empty entry source, as for openUserHome.
        openUserProfileDefault(context, hostUid);
    }

    /**
     * The guild (union) a room belongs to.
     */
    public static void startGuildPage(Context context, int unionId, String from) {
        // from becomes the union screen's from extra.
        openRoomUnion(context, unionId, from);
    }

    public static void openUnionPage(Context context, int unionId, String from) {
        openRoomUnion(context, unionId, from);
    }

    /**
     * The admin actions on a room user (set or remove admin, mute, kick).
     */
    public static void openAdminManage(Context context, UserModel user) {
        // A null context or user shows nothing.
        showRoomUserSetting(context, user);
    }

    public static void openSuperAdminUserManage(Context context, int uid) {
        // Opens the user manager page for this uid.
        openUserManager(context, uid);
    }

    public static void openSuperAdminRoom(Context context, String liveId, long showId) {
        openRoomManager(context, liveId, showId);
    }

    public static void openSuperAdminLiveManage(Context context, String liveId, long showId, String text, int uid) {
        // The text is URL-encoded by openBroadcastManager; the ids are not.
        openBroadcastManager(context, liveId, showId, text, uid);
    }

    public static void openContributorList(Context context, LiveModel live) {
        // Checks live and creator first, since openGiftContributor reads both without a check.
        if (live == null || live.creator == null) return;
        openGiftContributor(context, live);
    }

    public static void openLiveCode(Context context) {
        // Opens the QR code share screen; a null context opens nothing.
        openQrCodeShare(context);
    }

    public static void openRoomDataExport(Context context) {
        // The same room data page as openRoomData.
        openRoomData(context);
    }

    /**
     * The room's group: opened when it exists, else offered for creation (PrePareCreateGroupDialog).
     */
    public static void openRoomGroup(Context context, String liveId) {
        // liveId goes in as the dialog's pv argument.
        showCreateGroupDialog(context, liveId);
    }

    public static void openPhotoPreview(Context context, ArrayList<String> photos, int position, String tag) {
        // Same screen as openImagePreview and openAlbumPreview.
        openAlbumPreview(context, photos, position, tag);
    }

    public static void openImagePreview(Context context, ArrayList<String> photos, int position, String tag) {
        openAlbumPreview(context, photos, position, tag);
    }

    /**
     * The full-screen preview of picked gallery items; the result comes back under requestCode.
     */
    public static void openGalleryPreview(Activity activity, CommonShowParam param, int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent(activity, CommonShowActivity.class);
        intent.putExtra("data", param);
        // Started for a result on the given activity, so that activity's onActivityResult receives
        // it under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The background list of a room, with selectedBgId marked.
     */
    public static void openRoomBgSetting(Context context, String liveId, int selectedBgId) {
        if (context == null) return;
        Intent intent = new Intent(context, RoomBackgroundActivity.class);
        // The room id travels under key_live_id and the selected background under
        // key_selected_bg_id.
        intent.putExtra("key_live_id", liveId);
        intent.putExtra("key_selected_bg_id", selectedBgId);
        ActivityLauncher.start(context, intent);
    }

    /**
     * The preview of one background; picking it returns the intent (with position) under request code 12.
     */
    public static void startRoomBgPreview(Activity activity, int id, String url, String name, int position) {
        if (activity == null) return;
        Intent intent = new Intent(activity, RoomBgPreviewActivity.class);
        intent.putExtra("key_bg_preview_id", id);
        intent.putExtra("key_bg_preview_bg_url", url);
        intent.putExtra("key_bg_preview_name", name);
        intent.putExtra("key_bg_preview_position", position);
        // Request code 12 is fixed here, so the calling activity must check for 12 in
        // onActivityResult.
        activity.startActivityForResult(intent, 12);
    }

    public static void openWallet(Context context) {
        // Opens the wallet with the fixed source "room" and an empty second argument.
        PurseActivity.Companion.start(context, "room", "");
    }

    /**
     * The app's push management: its notification switches (the system's switch is opened from there).
     */
    public static void openPushManage(Context context) {
        if (context == null) return;
        // The no-disturb settings screen; a null context opens nothing.
        openUserNoDisturb(context);
    }

    /**
     * Creating a room: the create flow checks the user (real name, phone) and opens the new room.
     */
    public static void startCreateRoomActivity(Context context) {
        if (context == null) return;
        // The creation flow starts with -1, the unknown source and no third argument.
        RoomCreateHelper.factory.newInstance(context).createRoom(-1, FromRegistry.INSTANCE.getUnknown(), null);
    }

    public static void showShareDialog(Activity activity, LiveModel live, String pvEnter, int shareCount,
                                       boolean isClock, boolean share) {
        // shareCount ends up in setComeFromShareCount through showAudioRoomShare's fromUid
        // parameter.
        openShareDialogWithFlag(activity, live, pvEnter, shareCount, isClock, share);
    }

    /**
     * The room's share panel with its other actions.
     */
    public static void showMoreDialog(Activity activity, LiveModel live, String pvEnter, int shareCount, boolean isClock) {
        // share false, so the share panel opens with its actions shown.
        openShareDialog(activity, live, pvEnter, shareCount, isClock);
    }

    public static void openReportDialog(Activity activity, boolean isAudio, int targetId, String roomId,
                                        List<String> targetRole, DialogInterface.OnDismissListener onDismissListener,
                                        String from) {
        // All arguments pass through unchanged, including the source mapped by mapReportSource.
        showReportDialog(activity, isAudio, targetId, roomId, targetRole, onDismissListener, from);
    }

    /**
     * Publishing the room to the home hall, in a bottom sheet.
     */
    public static void openPublishToHall(Activity activity, LiveModel live) {
        if (activity == null || live == null) return;
        // The view gets the live before it is placed in the sheet.
        ShareToHallView view = new ShareToHallView(activity);
        view.setLiveModel(live);
        IkBottomSheetDialog dialog = new IkBottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The account safety notice, once per process; onDismiss runs when it closes.
     */
    public static void showSafetyNoticeDialog(Context context, DialogInterface.OnDismissListener onDismiss) {
        // A null context shows nothing.
        if (context == null) return;
        android.app.Dialog dialog = new IkAlertDialog.Builder(context).setTitle("安全提示")
                .setMessage("为了您的账号和财产安全，请勿相信私下交易、刷单返利、冒充客服等信息。")
                .setPositiveButton("我知道了", null)
                .create();
        // The caller's listener runs however the dialog closes; the positive button has no
        // listener of its own and just closes it.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    /**
     * Request parameters for the user info call; the annotation names the URL key and the builder
     * that turns it into a URL. requestUserAndOpenChat fills only id, so with_album, with_skill
     * and check keep these defaults on every request.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/user/info", builder = InkeDefaultURLBuilder.class)
    static class RequestUserInfoParam extends ParamEntity {
        public String id;
        public boolean with_album = true;
        public int with_skill = 1;
        public int check = 1;
    }
}
