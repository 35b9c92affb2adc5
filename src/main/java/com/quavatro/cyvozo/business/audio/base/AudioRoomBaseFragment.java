/*
 * Runs an audio room on top of its parent fragment. Entering a room clears the chat and kick bans,
 * loads room details, reports the entry and hooks the public-message and timer managers. Events
 * arrive on two channels: EventBus onEventMainThread handlers, and numeric EventManager ids that
 * are registered in onRoomPrepare and dropped in onRoomReleased. Events that end the session
 * either show a blocking dialog through AudioDialogQueue or, while the fragment is paused, act at
 * once with a toast or a logout followed by exitRoom. A global-layout listener detects when the
 * keyboard hides and switches the chat layout back to the notice layout.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.alert.AlertDialogManager;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogCountDownOneButton;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomChatView;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.view.AudioUserLinkNewBtn;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.event.NameTimePair;
import com.quavatro.cyvozo.business.room.event.StringPair;
import com.quavatro.cyvozo.business.room.liveinfo.LiveInfoPoller;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.ui.PropertyFlag;
import com.quavatro.cyvozo.business.room.ui.callback.ResultCallback;
import com.quavatro.cyvozo.business.room.ui.dialog.KickPersonDialog;
import com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.NoticeItem;
import com.quavatro.cyvozo.mechanism.event.SessionEvent;
import com.quavatro.cyvozo.mechanism.event.TextHolder;
import com.quavatro.cyvozo.mechanism.log.LiveTracker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public abstract class AudioRoomBaseFragment extends AudioLiveRoomBaseFragment implements PublicMessageManager.PublicMessageListener, KickPersonDialog.OnLeaveListener, RoomChatterViewAdapter.MessageActionListener {

    /**
     * Set to true by showChatLayout and to false by showNoticeLayout, which also runs when the
     * keyboard is detected as hidden.
     */
    public boolean isChatVisible = false;
    /**
     * While true, onEventMainThread(NoticeItem) drops every notice item; isNoticeBlocked reads it.
     */
    protected boolean isNoticeSuppressed = false;
    /**
     * Wall-clock milliseconds stamped by enterRoom; reportRoomExit turns it into a stay length in
     * seconds, and reports 0 while it is still 0.
     */
    protected long lastEnterTime;

    protected RoomNoticeView noticeView;

    protected AudioUserLinkNewBtn userLinkButton;

    /**
     * Created lazily and shared by loadRoomInfo and refreshRoomInfo, so both reuse one poller
     * bound to roomInfoCallback and handler.
     */
    private LiveInfoPoller roomInfoLoader = null;
    /**
     * True between onPause and onResume; each dialog path checks it and acts without a dialog
     * while the fragment is not resumed.
     */
    private boolean isInBackground = false;
    //房间详细信息结果回调函数
    private ResultCallback<LiveResultModel> roomInfoCallback = new ResultCallback<LiveResultModel>() {
        @Override
        public void onResult(LiveResultModel result) {
            // Applies the fetched model through the same updateRoomInfo used for the initial
            // model, so a late fetch overwrites the first values.
            updateRoomInfo(result.live);
        }
    };

    /**
     * Infers keyboard state from how much of the window sits below the visible frame, and
     * remembers the last state between layout passes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private boolean keyboardVisible = false;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            roomView.getWindowVisibleDisplayFrame(r);

            //get screen height and calculate the difference with the useable area from the r
            int height = roomView.getRootView().getHeight();
            // Example: root height 1920 and visible bottom 1100 give 820, above 200, so the
            // keyboard counts as shown; with the keyboard gone the bottom is 1920 and diff is 0.
            int diff = height - r.bottom;
            if (diff > 200) {
                keyboardVisible = true;
            } else {
                // Only the shown-to-hidden transition restores the notice layout and resets the
                // chat target, so ordinary layout passes with no keyboard do nothing.
                if (keyboardVisible) {
                    showNoticeLayout();
                    chatView.resetTarget();
                    keyboardVisible = false;
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for dialogs and published as RoomManager.roomActivity in enterRoom; onDestroy
        // clears that reference.
        activity = (CyvoZoBaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void enterRoom(LiveModel live, String from, int enterRoomType) {
        super.enterRoom(live, from, enterRoomType);
        // Stamped after the parent's enterRoom so the stay length reported on exit counts from the
        // moment this room was entered.
        this.lastEnterTime = System.currentTimeMillis();
        // Cleared on every entry so a ban set for an earlier room does not apply to this one.
        RoomManagerHolder.getRoomManager().setChatForbidden(false);
        RoomManagerHolder.getRoomManager().setKickForbidden(false);
        loadRoomInfo(live);
        reportRoomEntry(from, enterRoomType);

        // Makes this fragment the receiver of onMessage, which passes each non-null message to
        // handleChatMessage.
        PublicMessageManager.getInstance().setListener(this);

        RoomMsgTimerManager.getInstance().startSchedule();
        RoomMsgTimerManager.getInstance().setManager(this);
        // The singleton now holds this activity until onDestroy sets it back to null.
        RoomManager.ins().roomActivity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void reportRoomEntry(String from, int enterRoomType) {
        // Sends the room id (through getLiveType) and the slot, which falls back to 0 when no
        // model is loaded.
        RoomMessageSender.initRoom(getLiveType(), getRoomSlot(), from, enterRoomType);
    }

    protected void loadRoomInfo(LiveModel live) {
        // The passed model is shown at once. A fetch runs only when it has no background picture
        // (bg null or empty bgPic), and its result goes back through roomInfoCallback into
        // updateRoomInfo.
        updateRoomInfo(live);

        if (live.bg == null || TextUtils.isEmpty(live.bg.getBgPic())) {
            if (roomInfoLoader == null) {
                roomInfoLoader = new LiveInfoPoller(roomInfoCallback, handler);
            }

            roomInfoLoader.fetchLiveInfo(getLiveType());
        }
    }

    protected void observeKeyboardLayout() {
        // Needs roomView to exist already; onDestroy removes the same listener instance.
        roomView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public abstract void initRoomViews();

    @Override
    protected void initViews() {
        super.initViews();

        LiveModel live = liveModel;

        chatView = (AudioRoomChatView) rootView.findViewById(R.id.chat_container);
        // Gives the chat view a back-reference to this fragment; onDestroy passes null so the view
        // does not keep the fragment alive.
        chatView.setRoomDialog(this);
        if (liveModel != null) {
            chatView.setRoomId(liveModel.id);
        }
        // The RoomManager singleton routes private chat to this view until onDestroy clears it.
        RoomManager.ins().privateChatListener = chatView;
        if (liveModel != null) {
            RoomManager.ins().roomId = liveModel.id;
        }
        String liveType = getLiveType();
    }

    protected void showChatLayout() {
        if (operView != null) {
            operView.setVisibility(View.GONE);
        }
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
        }
        if (chatContainerView != null) {
            // Chat mode anchors the container above chat_container, while notice mode anchors it
            // above oper_container. addRule replaces the single ABOVE anchor each time, so
            // switching modes back and forth does not stack rules.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatContainerView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_container);
            chatContainerView.setLayoutParams(layoutParams);
            chatContainerView.requestLayout();
        }
        isChatVisible = true;
    }

    protected void showNoticeLayout() {
        if (operView != null) {
            operView.setVisibility(View.VISIBLE);
        }
        if (chatView != null) {
            chatView.setVisibility(View.GONE);
        }
        if (chatContainerView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatContainerView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.oper_container);
            chatContainerView.setLayoutParams(layoutParams);
        }
        isChatVisible = false;
    }

    @Override
    protected void onRoomPrepare() {
        super.onRoomPrepare();
        // The isRegistered check keeps repeated prepare calls from registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Every id and listener pair registered here must be unregistered in onRoomReleased with the
        // same instance, or the listener keeps receiving events.
        EventManager.getInstance().register(3016, reloadListener);
        // 3016 calls onRoomReady, 3015 passes JSONObject payloads to onJsonMessage, 3026 calls
        // exitRoom, 2050 calls refreshRoomInfo, and 3014 shows a countdown dialog.
        EventManager.getInstance().register(3015, jsonListener);
        EventManager.getInstance().register(3026, finishListener);
        EventManager.getInstance().register(50000, shareDelegate);
        EventManager.getInstance().register(50002, shareController);
        EventManager.getInstance().register(50003, shareManager);
        EventManager.getInstance().register(2050, refreshRoomListener);
        EventManager.getInstance().register(3014, errorToastListener);
    }

    @Override
    protected void onRoomReleased() {
        super.onRoomReleased();
        // The guard keeps a second release, such as the one run from onDestroy, from unregistering
        // twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventManager.getInstance().unregister(3016, reloadListener);
        if (roomUsersView != null) {
            // Room user views are released together with the listeners, so nothing updates them
            // after the room ends.
            roomUsersView.release();
        }
        EventManager.getInstance().unregister(3015, jsonListener);
        EventManager.getInstance().unregister(3026, finishListener);
        EventManager.getInstance().unregister(50000, shareDelegate);
        EventManager.getInstance().unregister(50002, shareController);
        EventManager.getInstance().unregister(50003, shareManager);
        EventManager.getInstance().unregister(2050, refreshRoomListener);
        EventManager.getInstance().unregister(3014, errorToastListener);
    }

    public abstract void onRoomReady();

    /**
     * A type 10 message with content shows one alert, and only while the flag is off. Setting the
     * flag right after show blocks a second alert until the user cancels, and cancelling turns the
     * flag off again, but only while still in the room.
     */
    public void onEventMainThread(PublicMessage msg) {
        if (msg == null) {
            return;
        }
        if (PropertyFlag.getInstance().isEnabled() == false && !TextUtils.isEmpty(msg.content) && 10 == msg.type) {
            new IkAlertDialog.Builder(requireActivity()).setTitle("提示").setMessage(msg.content).setNegativeButton("取消", (dialog, which) -> {
                if (RoomManager.ins().isInRoom) {
                    PropertyFlag.getInstance().setEnabled(false);
                }
            }).show();

            if (RoomManager.ins().isInRoom) {
                PropertyFlag.getInstance().setEnabled(true);
            }
        }

    }

    /**
     * Picks a dialog by type string: three kick-like types share one dialog, logout gets a
     * countdown dialog, and session expiry gets its own. Any other type is ignored.
     */
    public void onEventMainThread(SessionEvent event) {
        if (event == null) return;
        if ("USER_LOGOUT".equals(event.type)) {
            showForceOutDialog(event.message, event.countdown);
        } else if ("SECRET_FORCE_OUT".equals(event.type)) {
            showKickedDialog(event.message);
        } else if ("SESSION_EXPIRE".equals(event.type)) {
            showSessionExpired(event.message);
        } else if ("USER_BLACK_LIST".equals(event.type)) {
            showKickedDialog(event.message);
        } else if ("CANT_JOIN_ROOM".equals(event.type)) {
            showKickedDialog(event.message);
        }
    }

    public void onEventMainThread(NameTimePair pair) {
        if (pair == null) return;
        // Shows a countdown with the kicker's name and time; when the dialog reports leaving,
        // onLeave calls exitRoom.
        KickPersonDialog kickPersonDialog = new KickPersonDialog(activity, false);

        if (pair != null) {
            kickPersonDialog.showCountDown(pair.time, pair.name);
        }
        kickPersonDialog.setOnLeaveListener(this);
        AudioDialogQueue.show(kickPersonDialog);
    }

    public void onEventMainThread(NoticeItem item) {
        if (item == null || noticeView == null || isNoticeSuppressed) {
            return;
        }

        // Order 1 is always queued, with a subtitle toast when there is one. Order 2 is queued
        // only when the room is public (pub_stat not 0), with the creator id or 0 if there is no
        // creator. Any other order is ignored.
        switch (item.order) {
            case 1:
                if (noticeView != null) {
                    noticeView.enqueue(item);
                }
                if (!TextUtils.isEmpty(item.subtitle)) {
                    showToast(item.subtitle);
                }
                break;
            case 2:
                if (liveModel == null || liveModel.pub_stat == 0) {
                    return;
                }
                if (noticeView != null) {
                    // A missing creator yields uid 0 rather than failing.
                    int uid = liveModel.creator == null ? 0 : liveModel.creator.id;
                    noticeView.enqueueIfAllowed(item, "audiolive", uid);
                }
                break;
        }
    }

    public void onEventMainThread(StringPair pair) {
        if (pair == null || TextUtils.isEmpty(pair.second) || TextUtils.isEmpty(pair.first)) {
            return;
        }

        if (liveModel == null) {
            return;
        }
        // Only events whose first value equals the current room id are applied; events for other
        // rooms are dropped.
        if (!pair.first.equals(liveModel.id)) {
            return;
        }

        showToast(pair.second);
    }

    public void onEventMainThread(TextHolder ele) {
        if (ele == null) {
            return;
        }
        showToast(ele.text);

    }

    /**
     * Applies the text as the room name: it updates liveModel.name, the link and user views, and
     * RoomManager.currentLive. With no model or null text it does nothing.
     */
    private void showToast(String content) {
        if (liveModel == null) return;
        if (content != null) {
            liveModel.name = content;
            if (linkUsersView != null) {
                linkUsersView.setLiveName(content);
            }
            if (roomUsersView != null) {
                roomUsersView.setRoomName(liveModel);
            }

            RoomManager.ins().currentLive = liveModel;
        }
    }

    protected void showMessageDialog(String msg) {
        // Mutes link audio before either path. When paused it shows a toast and exits; otherwise a
        // 5-second countdown alert calls exitRoom from its callback.
        playShowAnimation();
        if (isInBackground) {
            ToastUtils.show(msg);
            exitRoom();
            return;
        }

        AlertDialogManager.INSTANCE.showCountDownAlert(5, msg, dialog -> exitRoom());
    }

    private void showForceOutDialog(String msg, long time) {
        playShowAnimation();
        if (isInBackground) {
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new ToggleEvent(true));
            if (getActivity() != null && !getActivity().isFinishing()) {
                ServiceCenter.get(LoginCallback.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");
            }
            exitRoom();
            return;
        }

        final InkeDialogCountDownOneButton dialog = new InkeDialogCountDownOneButton(getActivity());
        // A time of zero or less keeps the dialog's own countdown; a positive time is narrowed to
        // int seconds.
        if (time > 0) {
            dialog.setCountdownSeconds((int) time);
        }
        dialog.setButtonText("我知道了");
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(dialog1 -> dialog1.dismiss());
        dialog.setOnDismissListener(dialog1 -> onForceOutDismissed(dialog, dialog1));
        // Consumes every key, including back, so the dialog closes only through its button and
        // therefore always reaches onForceOutDismissed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        AudioDialogQueue.show(dialog);
    }

    private void onForceOutDismissed(InkeDialogCountDownOneButton dialog, DialogInterface dialog1) {
        // Removes the dialog from the queue first, then logs out, posts ToggleEvent(true), opens
        // login if the activity is still alive, and exits the room.
        AudioDialogQueue.remove(dialog);
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new ToggleEvent(true));
        if (getActivity() != null && !getActivity().isFinishing()) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");
        }
        exitRoom();
    }

    private void showKickedDialog(String content) {
        playShowAnimation();
        if (isInBackground) {
            ToastUtils.show(content);
            exitRoom();
            return;
        }

        IkAlertDialog.Builder builder = new IkAlertDialog.Builder(getActivity());
        // The dialog closes through its button or the back key, and both exit the room.
        builder.setMessage(content).setCancelable(false).setPositiveButton("确定", (dialog, which) -> {
            onDialogConfirmed(dialog, which);
        }).setOnKeyListener((dialog, keyCode, event) -> {
            return onDialogKey(dialog, keyCode, event);
        });
        IkAlertDialog alert = builder.create();
        AudioDialogQueue.show(alert);
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(true);
        }
        // After 5 seconds the alert is removed and exitRoom runs. This task is not cancelled when
        // the user confirms first, so it runs either way.
        handler.postDelayed(() -> onAlertDismissed(alert), 5000);
    }

    private void onDialogConfirmed(DialogInterface dialog, int which) {
        exitRoom();
    }

    private void onAlertDismissed(IkAlertDialog alert) {
        AudioDialogQueue.remove(alert);

        exitRoom();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 makes a held back key act once rather than on every
        // repeat.
        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
            dialog.dismiss();
            exitRoom();
            return true;
        }

        return false;
    }

    private void showSessionExpired(String content) {
        // When paused this skips the dialog and does the same logout, login prompt and exit that
        // onSessionExpiredConfirmed does.
        if (isInBackground) {
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new ToggleEvent(true));
            if (getActivity() != null && !getActivity().isFinishing()) {
                ServiceCenter.get(LoginCallback.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");
            }
            exitRoom();
            return;
        }

        IkAlertDialog.Builder builder = new IkAlertDialog.Builder(getActivity());
        // isBackKey consumes back, so only the button closes this dialog and leads to logout.
        AudioDialogQueue.show(builder.setMessage(content).setCancelable(false).setPositiveButton("知道了", (dialog, which) -> onSessionExpiredConfirmed(dialog, which)).setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event)).create());
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(true);
        }
    }

    private void onSessionExpiredConfirmed(DialogInterface dialog, int which) {
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new ToggleEvent(true));
        if (getActivity() != null && !getActivity().isFinishing()) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(getActivity(), "SESSION_EXPIRE");
        }
        exitRoom();
    }

    /**
     * Returns true only for back, consuming it; every other key passes through to the dialog.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return false;
    }

    protected void setRoomSlot(LiveModel live) {
        if (live == null) {
            return;
        }
        // Copies the model's slot into viewerCount; a null model leaves viewerCount unchanged.
        this.viewerCount = live.slot;
    }

    protected int getRoomSlot() {
        if (liveModel != null) {
            return liveModel.slot;
        }
        return 0;
    }

    public boolean isNoticeBlocked() {
        return isNoticeSuppressed;
    }

    protected void onNoNetwork() {
    }

    /**
     * Subclasses override this to skip both the exit report and exitRoom in reportRoomExit.
     */
    protected boolean canReportExit() {
        return true;
    }

    public void reportRoomExit() {
        // While the gift wall is showing, this call only refreshes the wall and returns without
        // reporting or exiting.
        if (isGiftWallShowing()) {
            refreshGiftWall();
            return;
        }

        if (getActivity() == null
                || !canReportExit()
                || liveModel == null
                || liveModel.creator == null) {
            return;
        }

        if (lastEnterTime > 0) {
            // Integer division gives whole seconds: entering 90500 ms earlier reports 90.
            LiveTracker.trackViewQuit(liveModel.id, liveModel.creator.id, (System.currentTimeMillis() - lastEnterTime) / 1000, RoomManager.ins().from.getSourceName(), liveModel.token);
        } else {
            LiveTracker.trackViewQuit(liveModel.id, liveModel.creator.id, 0, RoomManager.ins().from.getSourceName(), liveModel.token);
        }

        exitRoom();
    }

    protected void onMicStateChanged(boolean bCurrentMicState) {
    }

    @Override
    protected void onRoomInfoUpdated(LiveModel info) {
    }

    @Override
    public void onMessageAction(PublicMessage msg, int code) {
    }

    @Override
    public void onMessage(final PublicMessage msg) {
        if (msg == null) {
            return;
        }
        handleChatMessage(msg);

    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    public void onDestroy() {
        // playDismissAnimation runs onRoomReleased, so the bus and all event listeners are
        // unregistered before super.onDestroy.
        playDismissAnimation();
        if (isGiftWallShowing()) {
            refreshGiftWall();
        }

        RoomManager.ins().roomActivity = null;
        RoomManager.ins().privateChatListener = null;
        if (chatView != null) {
            chatView.setRoomDialog(null);
        }
        if (roomView != null) {
            roomView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private EventListener errorToastListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // String.valueOf turns a null payload into the text "null" instead of throwing.
            showMessageDialog(String.valueOf(obj));
        }
    };

    /**
     * -1 marks that no refresh has happened yet, so the first call is never throttled.
     */
    private long lastRefreshTime = -1;
    private EventListener refreshRoomListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            refreshRoomInfo();
        }
    };

    protected void refreshRoomInfo() {
        Network.NetworkMode type = Network.getNetworkMode();
        // The network checks come before the throttle, so calls made while offline do not use up
        // the 3-second window.
        if (type == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            onNoNetwork();
            return;
        }

        if (Network.is2G(NetworkConfig.appContext)) {
            ToastUtils.show(ContextUtils.getString(R.string.room_live_net_2g));
        }

        // refresh at most once every 3 seconds
        if (-1 != lastRefreshTime && System.currentTimeMillis() - lastRefreshTime <= 3000) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();

        // Fetches only while RoomManager has no room info yet, reusing the same lazily created
        // poller as loadRoomInfo.
        if (!RoomManager.ins().roominfoGetted) {
            if (roomInfoLoader == null) {
                roomInfoLoader = new LiveInfoPoller(roomInfoCallback, handler);
            }
            roomInfoLoader.fetchLiveInfo(getLiveType());
        }
    }

    private EventListener finishListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            exitRoom();
        }
    };

    private EventListener jsonListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // Payloads that are not JSONObject instances are ignored.
            if (obj instanceof JSONObject) {
                onJsonMessage((JSONObject) obj);
            }
        }
    };

    protected void onJsonMessage(JSONObject json) {
        // The default only hides the loading indicator; subclasses override this to read the
        // payload.
        hideLoading();
    }

    @Override
    public void onLeave() {
        exitRoom();
    }

    private EventListener reloadListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // Event 3016 re-runs the subclass's onRoomReady.
            onRoomReady();

        }
    };

    private long lastTimestamp = -1;

    private void playShowAnimation() {
        // Despite its name, this mutes link audio and sets its volume to 0.
        ClubManager clubManager = ClubManager.getInstance();

        clubManager.setLinkMuted(true);
        clubManager.setLinkVolume(0.0f);
    }

    private void playDismissAnimation() {
        // Runs the full release, so the bus and listener unregistration happen from onDestroy as
        // well.
        onRoomReleased();
    }

    @Override
    protected String getLiveType() {
        // Returns the room id, or an empty string before a model is loaded; entry reporting and
        // info fetches both pass this value.
        return liveModel != null ? liveModel.id : "";
    }
}
