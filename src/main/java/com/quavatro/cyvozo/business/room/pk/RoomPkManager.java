/*
 * Process-wide holder of room PK state: it answers whether the PK entry may be shown, turns
 * incoming invites into a dialog or, when the app is in the background, a system notification, and
 * keeps the latest rank model with the times it arrived. A backgrounded invite is stored with its
 * arrival second, so a later notification tap can replay it through onInviteReceived within 10
 * seconds with its countdown shortened. Pop-bubble state is persisted per user in preferences, and
 * sent ids are deduplicated in memory. All timestamps are whole seconds since the epoch.
 */
package com.quavatro.cyvozo.business.room.pk;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.business.room.pk.model.AudioRoomPkNetManager;
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkEnterSwitchModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkStartDialog;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.Subscriber;

/**
 * 房间 PK 管理器（单例）
 * 负责：PK 入口开关查询、邀请状态管理、排行榜状态管理、ID 去重
 */
public class RoomPkManager {

    public boolean canShowPop = false;
    /**
     * Refreshed from the rank model on each onRankUpdated; it is an empty string when the model
     * lacks PK base info.
     */
    public String pkId;
    /**
     * Set to true before the dialog is posted. The dialog's dismiss listener sets it back to
     * false, as does the posted callback when no activity is left. While it is true, foreground
     * invites are dropped.
     */
    private boolean dialogShowing = false;
    /**
     * Set only on the background path of onInviteReceived; the foreground path clears it together
     * with inviteTime.
     */
    private RoomPkInviteModel inviteModel;
    /**
     * Arrival of the stored invite in epoch seconds; 0 means no invite is pending, which
     * isInviteValid checks.
     */
    private long inviteTime;
    private RoomPkRankModel rankModel;
    /**
     * Every onRankUpdated resets both rankTime and enterTime to the current second, so both
     * elapsed counters restart with each rank update; 0 means never recorded.
     */
    private long rankTime;
    private long enterTime;
    /**
     * Ids accepted by tryAddSentId; nothing in this class removes entries, so each id passes once
     * for the life of the singleton.
     */
    private Set<String> sentIds = new HashSet<>();

    private RoomPkManager() {}

    public static RoomPkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** 查询 PK 入口开关状态 */
    public void queryEnterSwitch(final RoomPkSwitchCallback callback) {
        // Without a callback no request is made; when the user may not start a PK the answer is
        // false at once, on the caller's thread.
        if (callback == null) return;
        if (!isPkEnabled()) {
            callback.onResult(false);
            return;
        }
        // The result is delivered on the main thread; a failed request reports false, and so do a
        // null model and is_show false.
        AudioRoomPkNetManager.getPkEnterSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomPkEnterSwitchModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onResult(false);
                    }

                    @Override
                    public void onNext(RoomPkEnterSwitchModel model) {
                        if (callback != null) callback.onResult(model != null && model.is_show);
                    }
                });
    }

    public boolean isPkEnabled() {
        // True only inside a room and when ClubManager reports role 1 for the current uid;
        // queryEnterSwitch answers false without a request otherwise.
        if (!ClubManager.getInstance().isInRoom()) return false;
        return ClubManager.getInstance().getUserRole(UserManager.getInstance().getUid()) == 1;
    }

    /** 收到 PK 邀请 */
    public void onInviteReceived(final RoomPkInviteModel invite) {
        // In the background the invite is kept, even if null, with its arrival second for a later
        // notification tap; the notification itself needs both party infos.
        if (com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter.isAppInBackground()) {
            this.inviteModel = invite;
            this.inviteTime = System.currentTimeMillis() / 1000;
            showInviteNotification(invite);
            return;
        }
        // Foreground invites are dropped when there is no activity to host the dialog, a dialog is
        // already up or pending, or the invite is null.
        if (ActivityTracker.INSTANCE.getCurrentActivity() == null || dialogShowing || invite == null) {
            return;
        }
        // Set before posting, so a second invite arriving before the main thread runs the block is
        // dropped; clearing the stored invite means a later notification tap finds nothing to
        // replay.
        dialogShowing = true;
        this.inviteModel = null;
        this.inviteTime = 0;
        Observable.just(true).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                // The activity is checked again on the main thread because it may be gone by then,
                // and the flag is reset so later invites are not blocked.
                if (ActivityTracker.INSTANCE.getCurrentActivity() == null) {
                    dialogShowing = false;
                    return;
                }
                AudioRoomPkStartDialog dialog = new AudioRoomPkStartDialog(ActivityTracker.INSTANCE.getCurrentActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // The dialog cannot be cancelled by touch or back, and only dismissal clears the
                // flag, so invites stay blocked until the dialog is dismissed.
                dialog.setOnDismissListener(dialog1 -> dialogShowing = false);
                dialog.show();
                dialog.bindInvite(invite);
            }
        }).subscribe(new DefaultSubscriber<Boolean>("showRoomPkStartDialog-error"));
    }

    /** 收到 PK 排行榜更新 */
    public void onRankUpdated(RoomPkRankModel model) {
        // The model is replaced without a null check; a null model makes pkId and the live id
        // getters return empty strings.
        this.rankModel = model;
        this.pkId = getPkId();
        recordEnterTime();
        recordRankTime();
    }

    /**
     * Each getter walks the nested info and returns an empty string, not null, when any link is
     * missing.
     */
    public String getBLiveId() {
        if (rankModel != null && rankModel.info != null && rankModel.info.b_info != null) {
            return rankModel.info.b_info.liveid;
        }
        return "";
    }

    public String getALiveId() {
        if (rankModel != null && rankModel.info != null && rankModel.info.a_info != null) {
            return rankModel.info.a_info.liveid;
        }
        return "";
    }

    public String getPkId() {
        if (rankModel != null && rankModel.info != null && rankModel.info.pk_base_info != null) {
            return rankModel.info.pk_base_info.pk_id;
        }
        return "";
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public RoomPkRankModel getRankModel() {
        return rankModel;
    }

    public boolean hasRankModel() {
        return rankModel != null;
    }

    public void clearRankModel() {
        rankModel = null;
    }

    public boolean tryAddSentId(String sentId) {
        // Returns false for null or empty ids and for ids already seen: "a1" gives true the first
        // time and false after that.
        return !TextUtils.isEmpty(sentId) && sentIds.add(sentId);
    }

    /** 读取气泡展示状态 */
    public boolean isRoomPkPopCanShow() {
        // The flag defaults to true, so the bubble shows until markPopShown is called for this
        // uid.
        boolean show = PreferenceHelper.ofBoolean(getPopShowKey(), true).get();
        AppLogger.info("AudioRoomPkManager-isRoomPkPopCanShow:show:" + show);
        return show;
    }

    /** 标记气泡已展示（展示后置为 false） */
    public void markPopShown() {
        PreferenceHelper.ofBoolean(getPopShowKey(), true).set(false);
        AppLogger.info("AudioRoomPkManager-storagePopShow-show:" + false);
    }

    private String getPopShowKey() {
        // Suffixing the uid keeps each account's bubble state under its own key.
        return "sp_room_pk_pop_show" + UserManager.getInstance().getUid();
    }

    public void recordRankTime() {
        this.rankTime = System.currentTimeMillis() / 1000;
    }

    public long getRankElapsed() {
        // Seconds since the last rank update, or 0 if none was recorded: recorded at 1000 and read
        // at 1012 gives 12.
        if (rankTime == 0) return 0;
        return System.currentTimeMillis() / 1000 - rankTime;
    }

    public void recordEnterTime() {
        this.enterTime = System.currentTimeMillis() / 1000;
    }

    public long getEnterElapsed() {
        if (enterTime == 0) return 0;
        return System.currentTimeMillis() / 1000 - enterTime;
    }

    // === App 在后台，邀请推送系统通知 ===

    private void showInviteNotification(RoomPkInviteModel invite) {
        // No notification unless both sides are present; it passes b's live id and creator, and
        // a's name.
        if (invite != null && invite.info != null && invite.info.a_info != null && invite.info.b_info != null) {
            InkeNotificationManager.getInstance().sendPkInvitePush(
                    GlobalContext.getAppContext(), invite.info.b_info.liveid,
                    String.valueOf(invite.info.b_info.creator),
                    invite.info.a_info.name);
        }
    }

    // === 从通知栏点击弹出邀请对话框 ===

    public void showInviteDialogFromNotification() {
        // Replays the stored invite only if it arrived under 10 seconds ago.
        if (inviteModel != null && inviteModel.info != null && isInviteValid()) {
            AppLogger.e("AudioRoomPkManager-showInviteDialogWithEnterNotification:从通知栏点击后，pk邀请时间在10s，弹出邀请pk对话框！");
            if (inviteModel.info != null) {
                // The countdown is shortened by the seconds already spent and changed in place:
                // count_down 15 read 4 seconds later becomes 11; a result of 0 or less drops the
                // invite.
                int remaining = inviteModel.info.count_down - (int) getInviteElapsed();
                if (remaining <= 0) return;
                inviteModel.info.count_down = remaining;
            }
            // With the app in the foreground this posts the dialog and clears the stored invite.
            onInviteReceived(inviteModel);
        } else {
            AppLogger.e("AudioRoomPkManager-showInviteDialogWithEnterNotification:从通知栏点击后，pk邀请时间已超过10s");
        }
    }

    private boolean isInviteValid() {
        // inviteTime 0 means nothing was stored; the window is strictly under 10 seconds, so 9
        // passes and 10 fails.
        return inviteTime != 0 && inviteModel != null && getInviteElapsed() < 10;
    }

    private long getInviteElapsed() {
        return System.currentTimeMillis() / 1000 - inviteTime;
    }

    public void clearInvite() {
        // Only the model is cleared; inviteTime remains, but isInviteValid still fails because the
        // model is null.
        this.inviteModel = null;
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created when this class is first loaded, which happens on
         * the first getInstance call.
         */
        private static final RoomPkManager INSTANCE = new RoomPkManager();
    }
}
