/*
 * Drives a guest's request to join the room's link queue. sendApply checks the record-audio
 * permission, sends an ask through the LinkSender and starts a keep-alive that repeats every 5000
 * ms until it is cancelled. Seat results and EventBus refresh, mic-state and seat-change events
 * update the GuestApplyView and the link mode stored in AudioClubPresenter. cancelApply sends a
 * cancel, stops the keep-alive and sets cancelPending, so the next seat result is read as the
 * cancel outcome. Showing the guest dialog loads the apply list and divide rate over the network,
 * and release stops the keep-alive, hides the view and unregisters.
 */
package com.quavatro.cyvozo.business.audio.club.apply.guest;

import android.app.Activity;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.audio.club.AudioLogger;
import com.quavatro.cyvozo.business.audio.club.apply.GuestApplyView;
import com.quavatro.cyvozo.business.audio.club.apply.dialog.GuestDialog;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSioMessage;
import com.quavatro.cyvozo.business.audio.club.event.ClubMicStateEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubRefreshEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatChangeEvent;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSender;
import com.quavatro.cyvozo.business.audio.club.link.LinkSender;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import de.greenrobot.event.EventBus;
import rx.functions.Action1;

import java.util.List;

public class GuestApplyPresenter implements AudioClubCallbacks.SeatCallback {

    private GuestApplyView view;
    private LinkSender sender;
    /**
     * Set by cancelApply and cleared by sendApply. It decides whether onSeatChanged treats a
     * result as the outcome of a cancel or of an ask.
     */
    private boolean cancelPending = false;
    private int queueSize = 0;     // 等待队列的人数
    /**
     * Stays 1 until loadApplyList finds the current user in the list.
     */
    private int myPosition = 1;        // 当前用户在队列中的位置
    /**
     * While this is -1, refresh events resend nothing. sendApply sets it, and cancelApply restores
     * -1.
     */
    private int pendingLinkType = -1;

    private AudioClubPresenter clubModel;
    private Activity activity;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the presenter must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
        }
    };

    public GuestApplyPresenter(Activity activity, AudioClubPresenter clubModel, ClubLinkSender sender) {
        this.activity = activity;
        this.clubModel = clubModel;
        this.sender = sender;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The keep-alive must be cancelled here, because otherwise the handler keeps rescheduling it.
     */
    public void release() {
        cancelKeepAlive();
        if (view != null) {
            view.hide();
            view = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setView(GuestApplyView view) {
        this.view = view;
    }

    public void sendApply(int type) {
        cancelPending = false;
        // The type is stored before the permission check, so it is kept even when only the
        // permission request runs.
        pendingLinkType = type;
        if (InkePermission.hasPermissions(PermissionHelper.recordAudioPermission)) {
            sender.applyLink(clubModel.getVersion(), "ask", clubModel.getLiveId(), pendingLinkType);
            sendKeepAlive();
            UmengEventReporter.reportApplyMic(clubModel.getLiveModel().show_id + "");
        } else {
            // With no activity, or no denied permissions left to request, the method returns
            // without asking.
            if (activity == null) return;
            String[] permissions = PermissionHelper.filterDeniedPermissions(activity, PermissionHelper.recordAudioPermission);
            if (permissions == null || permissions.length <= 0) return;
            InkePermission.requestPermissions(activity, ContextUtils.getString(R.string.apply_for_permission),
                    301, permissions);
        }
    }

    /**
     * Resends the ask with the stored type after a refresh and restarts the keep-alive. The event
     * is ignored when no request is active.
     */
    public void onEventMainThread(ClubRefreshEvent event) {
        if (pendingLinkType == -1) return;
        sender.applyLink(clubModel.getVersion(), "ask", clubModel.getLiveId(), pendingLinkType);
        sendKeepAlive();
    }

    public void cancelApply() {
        // The cancel carries the type of the request being cancelled, so the type is reset only
        // after sending.
        sender.applyLink(clubModel.getVersion(), "cancel", clubModel.getLiveId(), pendingLinkType);
        AppLogger.log("GuestPresenter", "sendCancelLinkApply cancelSendAskKeepAlive");
        cancelKeepAlive();
        cancelPending = true;
        pendingLinkType = -1;
    }

    public void sendStatus() {
        // Quits the mic on this user's slot, which the club presenter provides.
        sender.quitMic(clubModel.getVersion(), clubModel.getMySlot());
    }

    @Override
    public void onSeatChanged(final LinkSioMessage message) {
        // message.code is stored as the queue size before the result is read. A null message skips
        // this update and counts as a failure in either branch.
        if (message != null) {
            queueSize = message.code;
        }
        if (cancelPending) {    // 取消等待上麦
            if (message != null && message.isSuccess()) {
                if (view != null) {
                    view.hide();
                }
                // A successful cancel hides the view and sets link mode 0; a successful ask shows
                // the position and sets mode 1.
                clubModel.setLinkMode(0);
            } else {
                if (view != null) {
                    view.showFailure();
                }
            }
        } else {
            // 开始等待上麦
            if (message != null && message.isSuccess()) {
                if (view != null) {
                    view.showPosition(myPosition);
                    view.showAwaiting();
                }
                clubModel.setLinkMode(1);
            } else {
                if (view != null) {
                    view.showRequestError();
                }
            }
        }
    }

    /**
     * Runs after the apply list loads. Only link modes 0 and 1 change the message; other modes
     * leave it unchanged.
     */
    private void updateQueueText() {
        if (view == null) {
            return;
        }
        int linkMode = clubModel.getLinkMode();
        if (linkMode == 0) {
            view.showMessage("申请上麦");
        } else if (linkMode == 1) {
            view.showMessage("申请上麦");
        }
    }

    public void onEventMainThread(final ClubMicStateEvent event) {
        // event.index is passed as the link mode and event.state as the status.
        onLinkStatusChanged(event.index, event.state);
    }

    public void onLinkStatusChanged(int linkMode, int linkStatus) {
        AudioLogger.log("GuestPresenter", "onLinkStatusChanged: " + linkMode + " " + linkStatus);

        // A status of 2 stops the keep-alive even when no view is attached.
        if (linkStatus == 2) {
            AppLogger.log("GuestPresenter", "onLinkStatusChanged cancelSendAskKeepAlive");
            cancelKeepAlive();
        }
        if (view == null) return;

        if (linkStatus == 2) {
            view.showIdleState();
        } else if (linkStatus == 0) {
            view.showDialog();
        } else if (linkStatus == 1) {
            view.showAskingState();
            view.showAwaiting();
        }

        // Mode 2 with status 0 also shows the link as started, after the dialog has been shown.
        if (linkMode == 2 && linkStatus == 0) {
            view.showLinkStarted();
        }
    }


    public void onEventMainThread(final ClubSeatChangeEvent event) {
        // Only event.state reaches the view, where it is shown as the queue count.
        onRateChanged(event.seatIndex, event.state);
    }

    public void onRateChanged(int dataRate, int currentCount) {
        if (view != null) {
            view.showQueueCount(currentCount);
        }
    }

    public void requestSelfLink() {
        // Toggles the request: sends 0 when the link slot is 1, otherwise 1, always with sn
        // "self".
        if (isSelfLinked()) {
            sendLinkRequest(0, "self");
        } else {
            sendLinkRequest(1, "self");
        }
    }

    public void sendLinkRequest(int request, String sn) {
        sender.muteUser(request, sn, 1);
    }

    public void loadApplyList() {
        // Fetches the apply list for this room and hands the response to onApplyListLoaded.
        AudioClubNetManager.getLinkApplyList(clubModel.getLiveId()).subscribe(response -> onApplyListLoaded(response));
    }

    private void onApplyListLoaded(ModelHttpResponse<LinkApplyListEntity> result) {
        // A null response, data or list leaves queueSize, myPosition and the view unchanged.
        if (result != null && result.getData() != null && result.getData().list != null) {
            List<LinkApplyUserEntity> list = result.getData().list;
            queueSize = list.size();
            if (view != null) {
                view.showApplyList(list);
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == UserManager.getInstance().getUid()) {
                    // Position counts from the end of the list. With 5 applicants and the user at
                    // index 1, myPosition = 5 - 1 = 4; the last entry gets 1. If the user is not
                    // in the list, the previous position is kept.
                    myPosition = queueSize - i;
                    break;
                }
            }
            updateQueueText();
        }
    }


    public void loadRoomRate() {
        AudioClubNetManager.getRoomDivideRate(clubModel.getLiveModel().creator.id, clubModel.getLiveId(),
                "residentlive"
        ).subscribe(new Action1<ModelHttpResponse<AudioClubNetManager.RoomDivideRateResult>>() {
            @Override
            public void call(ModelHttpResponse<AudioClubNetManager.RoomDivideRateResult> response) {
                handleRoomRate(response);
            }

            private void handleRoomRate(ModelHttpResponse<AudioClubNetManager.RoomDivideRateResult> result) {
                // A failed response shows a toast. A successful one that has data passes its data
                // field to the view as the divide rate.
                if (result.success) {
                    applyRoomRate(result);
                } else {
                    showRateError();
                }
            }

            private void showRateError() {
                ToastUtils.show("获取失败");
            }

            private void applyRoomRate(ModelHttpResponse<AudioClubNetManager.RoomDivideRateResult> result) {
                if (result == null || result.getData() == null) {
                    return;
                }
                AudioClubNetManager.RoomDivideRateResult rateResult = result.getData();
                if (view != null) {
                    view.showDivideRate(rateResult.data);
                }
            }
        });
    }

    public void refreshApplyList() {
        // Reloads only while the view is showing, so a hidden dialog triggers no request.
        if (view != null && view.isShowing()) {
            loadApplyList();
        }
    }

    public boolean isSelfLinked() {
        // A link slot of 1 counts as linked, and requestSelfLink uses this to pick its request
        // value.
        return clubModel.getLinkSlot() == 1;
    }

    public long getLinkDuration() {
        // Returns the club presenter's link start time unchanged.
        return clubModel.getLinkStartTime();
    }

    public int getLinkType() {
        return clubModel.getLinkMode();
    }

    public int getMyPosition() {
        return myPosition;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void sendKeepAlive() {
        // A missing sender or club model stops the loop instead of sending.
        if (sender == null || clubModel == null) {
            AppLogger.log("GuestPresenter", "sendAskKeepAlive mSender == null || mClubModel == null" + " cancelSendAskKeepAlive");
            cancelKeepAlive();
            return;
        }
        sender.sendAskKeepAlive(clubModel.getLiveId());
        // Removing any pending run before re-posting keeps repeated calls from stacking timers, so
        // at most one keep-alive is scheduled 5000 ms ahead.
        handler.removeCallbacks(keepAliveTask);
        handler.postDelayed(keepAliveTask, 5000);
    }

    public void cancelKeepAlive() {
        AppLogger.log("GuestPresenter", "cancelSendAskKeepAlive");
        handler.removeCallbacks(keepAliveTask);
    }

    @Override
    public boolean isSeatActive() {
        // The seat counts as active only while a view is attached and showing.
        if (view == null) {
            return false;
        }
        return view.isShowing();
    }

    public void showGuestDialog() {
        if (activity == null) {
            return;
        }
        // A new GuestDialog is built on every call and queued only if it is not already showing,
        // which also starts fresh list and rate loads. The dismiss event is posted whenever an
        // activity is present.
        GuestDialog dialog = new GuestDialog(activity, this);
        if (!dialog.isShowing()) {
            AudioDialogQueue.enqueue(dialog);
            loadApplyList();
            loadRoomRate();
        }
        EventBus.getDefault().post(new RoomMsgDismissEvent());
    }

}
