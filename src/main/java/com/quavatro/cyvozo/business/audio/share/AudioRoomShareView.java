/*
 * Shows a room's share panel as two horizontal icon lists: external and in-app share targets on
 * top, and room-management actions below. Which options appear depends on the caller's room role,
 * mic state and the onlyThird and hideAction flags; show() rebuilds both lists and staggers their
 * entrance animations. Tapping any option first calls dismissMenu so the listener can close the
 * hosting dialog, then runs the action. Share results return through shareCallback, and
 * notice-quota results return from SharePresenter through the ShareView callbacks. dismiss() runs
 * the exit animation and ends in onHideFinished; onDismiss posts the exit-room event if that
 * option was chosen.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.MultiAnnouncementDialog;
import com.quavatro.cyvozo.business.audio.club.AudioClubState;
import com.quavatro.cyvozo.business.audio.club.AudioClubRole;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.event.AudioEventMarker;
import com.quavatro.cyvozo.business.audio.event.LiveModelEvent;
import com.quavatro.cyvozo.business.audio.share.presenter.SharePresenter;
import com.quavatro.cyvozo.business.room.RoomTrackReporter;
import com.quavatro.cyvozo.business.room.activity.RoomInviteUserActivity;
import com.quavatro.cyvozo.business.room.manager.ReportReasonManager;
import com.quavatro.cyvozo.business.room.model.info.RoomInfo;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.GamePropertyHelper;
import com.quavatro.cyvozo.business.room.ui.event.ExitRoomEvent;
import com.quavatro.cyvozo.business.room.ui.tip.GameRoomSetTipContentView;
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveFansPushClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackNotifyFansClick;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 语音片房间分享 dialog
 */
public class AudioRoomShareView extends CustomBaseViewRelative implements DialogInterface.OnDismissListener, ShareContract.ShareView {

    /**
     * initViews gives both lists an IconHorizontalAdapter, and show() casts getAdapter() without
     * checking, so that setup must come first.
     */
    RecyclerView shareIconList, managerIconList;//分享 action 和 管理员 action List

    private TextView titleView, subtitleView, comeFromView;

    /**
     * Set only by the exit option and read in onDismiss, so leaving the room waits until the
     * hosting dialog is gone; initViews resets it.
     */
    private boolean exitRoom = false;

    /**
     * The room every share, notice, report and group action works on; several actions return early
     * when it is null, so it must be set before show().
     */
    private LiveModel currLiveModel;
    /**
     * Number put into the come-from text; the subtitle flip loop starts only when it is above
     * zero.
     */
    private int comeFromShareCount;
    /**
     * When true, buildManagerItems returns an empty list, the manager list is GONE and its
     * children are left out of both animations.
     */
    private boolean hideAction = false;//隐藏管理员功能
    /**
     * Reassigned by every flip step; the pair built in one step is linked, since the rotate-out
     * listener starts rotateInAnimator 400 ms after it begins.
     */
    private ObjectAnimator rotateInAnimator;
    private ObjectAnimator rotateOutAnimator;

    /**
     * Tip overlays start hidden and are only shown by showTip.
     */
    private View tipView;
    private GameRoomSetTipContentView gameTipView;

    /**
     * Passed to every share launcher and tracking call as the entry source.
     */
    private String enterFrom;

    /**
     * Selects the tracked share type: "radio_record" when true, otherwise "radio".
     */
    private boolean isRecord;

    /**
     * Attaching the presenter here means its remain-time and notice results reach this view's
     * ShareView callbacks.
     */
    public AudioRoomShareView(Context context) {
        super(context);
        // Held weakly and read through getCtx; onDismiss clears it, after which the report,
        // room-group and go-to-own-room actions do nothing.
        contextRef = new WeakReference<>(context);
        sharePresenter = new SharePresenter();
        sharePresenter.attachView(this);
    }

    public AudioRoomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        sharePresenter = new SharePresenter();
        sharePresenter.attachView(this);
    }

    /**
     * Looks up the views and installs adapters filled from the flags as they stand now; show()
     * later rebuilds the items.
     */
    @Override
    protected void initViews() {
        exitRoom = false;
        titleView = (TextView) findViewById(R.id.tv_share_room_title);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        comeFromView = findViewById(R.id.tv_share_room_come_from);

        shareIconList = (RecyclerView) findViewById(R.id.share_icon_list);
        // The list type picks both the initial items and the item layout that
        // IconViewHolder.create inflates.
        setupRecyclerView(shareIconList, Type.SHARE);

        managerIconList = (RecyclerView) findViewById(R.id.manager_icon_list);
        setupRecyclerView(managerIconList, Type.MANAGER);
        // Mirrors hideAction here because setHideAction may have run before the list existed.
        managerIconList.setVisibility(hideAction ? GONE : VISIBLE);

        // This overlay id comes from a different R class than the other views.
        tipView = findViewById(com.wellara.chorus.R.id.fl_content);
        tipView.setVisibility(GONE);
        gameTipView = findViewById(R.id.game_tip_view);
        gameTipView.setVisibility(GONE);
    }

    /**
     * A null list is skipped, so a layout without one of the lists still initialises.
     */
    private void setupRecyclerView(RecyclerView recyclerView, Type type) {
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter copies the list built for this type, so later changes go through setItems.
        recyclerView.setAdapter(new IconHorizontalAdapter(buildItemsFor(type), type));
    }

    /**
     * Rebuilds the items because role, mic state and flags may have changed since initViews, then
     * slides the whole panel in; item animations start from its listener.
     */
    public void show() {
        ((IconHorizontalAdapter) shareIconList.getAdapter()).setItems(buildShareItems());
        if (!hideAction) {
            ((IconHorizontalAdapter) managerIconList.getAdapter()).setItems(buildManagerItems());
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(new ShowAnimationListener());
        // Keeps the panel in its start position until the animation actually starts.
        animation.setFillBefore(true);
        startAnimation(animation);
    }

    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Uses the panel's duration as the first offset, so items rise after the panel is in
            // place: a duration d gives item k an offset of d + 50·k ms.
            startItemsAnimation(animation.getDuration());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The flip loop needs subtitle text to alternate with; with empty text or a zero count
            // the subtitle stays still.
            if (!TextUtils.isEmpty(subtitleView.getText().toString()) && comeFromShareCount > 0) {
                startSubtitleFlip();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Starts the game tip's own animations before making it visible; after this, a click on the
     * tip or anywhere on the root closes it.
     */
    public void showTip() {
        if (gameTipView != null) {
            gameTipView.startAnimations();
            gameTipView.setVisibility(VISIBLE);
        }
        if (tipView != null) {
            tipView.setVisibility(VISIBLE);
            tipView.setOnClickListener(this::onTipClick);
        }
        setOnClickListener(this::onRootClick);
    }

    private void onTipClick(View v) {
        hideTip();
    }

    private void onRootClick(View v) {
        hideTip();
    }

    /**
     * Acts only while the overlay is visible, so repeated calls and the call in dismiss() are
     * harmless when no tip is showing.
     */
    public void hideTip() {
        if (tipView != null && tipView.getVisibility() == VISIBLE) {
            if (gameTipView != null) {
                gameTipView.stopAnimations();
            }
            tipView.setOnClickListener(null);
            tipView.setVisibility(GONE);
            setOnTouchListener(null);
        }
    }

    /**
     * Returns a fresh list for the given type; any other type yields an empty list.
     */
    private List<ShareOption> buildItemsFor(Type viewType) {
        List<ShareOption> options = new ArrayList<>();
        switch (viewType) {
            case SHARE: {
                options.addAll(buildShareItems());
                break;
            }
            case MANAGER: {
                options.addAll(buildManagerItems());
                break;
            }
            default: {

            }
        }
        return options;
    }

    /**
     * When true, the hall, notify and QR-code options are left out, so only the four unconditional
     * external targets remain; the manager list is unaffected.
     */
    private boolean onlyThird;

    public void setEnter(String enter) {
        enterFrom = enter;
    }

    public void setRecord(boolean value) {
        isRecord = value;
    }

    public void setOnlyThird(boolean value) {
        onlyThird = value;
    }

    /**
     * Opaque value handed unchanged to every ShareLauncher call.
     */
    private Object extra;

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Collects the lists' current child views, which exist only for laid-out items. Share icons
     * come first and manager icons after, so the stagger runs through the top row before the
     * bottom one.
     */
    private List<View> getAnimViews() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < shareIconList.getChildCount(); i++) {
            list.add(shareIconList.getChildAt(i));
        }
        if (!hideAction) {
            for (int i = 0; i < managerIconList.getChildCount(); i++) {
                list.add(managerIconList.getChildAt(i));
            }
        }
        return list;
    }

    /**
     * Gives each item the entrance animation 50 ms after the previous one. Fill-before keeps an
     * item in its start state during its offset, and fill-after keeps it in place at the end.
     * Three items with timeStart 300 start at 300, 350 and 400 ms.
     */
    private void startItemsAnimation(long timeStart) {
        List<View> listView = getAnimViews();
        // With no laid-out items there is nothing to stagger.
        if (listView.isEmpty()) {
            return;
        }
        long start = timeStart;
        for (View v : listView) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            animation.setFillBefore(true);
            animation.setStartOffset(start);
            animation.setFillAfter(true);
            v.startAnimation(animation);
            start += 50;
        }
    }

    /**
     * Plays the exit in reverse order, so the last item leaves first. Offsets start at 10 ms and
     * grow by 50, and the panel itself leaves after the last item; three items get 10, 60 and 110,
     * and the panel 160.
     */
    private void startExitAnimation() {
        List<View> listView = getAnimViews();
        if (listView.isEmpty()) {
            return;
        }
        Collections.reverse(listView);
        long startOffset = 10;

        for (View v : listView) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
            animation.setStartOffset(startOffset);
            animation.setFillAfter(true);
            v.startAnimation(animation);
            startOffset += 50;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        // Only the panel animation carries the listener, so onHideFinished fires once, after every
        // item has started leaving.
        animation.setAnimationListener(new HideAnimationListener());
        animation.setStartOffset(startOffset);
        animation.setFillAfter(true);
        startAnimation(animation);

    }


    public void setCurrLiveModel(LiveModel model) {
        currLiveModel = model;
    }

    public void setComeFromShareCount(int count) {
        comeFromShareCount = count;
    }

    /**
     * Receives onDialogClose from every option tap and onHideFinished after the exit animation; it
     * is dropped in onDetachedFromWindow.
     */
    private OnDialogCloseListener dialogCloseListener;

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        dialogCloseListener = listener;
    }

    /**
     * Safe to call before or after initViews; the new value affects the list contents only on the
     * next show().
     */
    public void setHideAction(boolean hide) {
        hideAction = hide;
        if (managerIconList != null) {
            managerIconList.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    private class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (dialogCloseListener != null) {
                dialogCloseListener.onHideFinished();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Hides the tip first so its animations stop, then animates out; the hosting dialog is
     * expected to close itself in onHideFinished.
     */
    public void dismiss() {
        hideTip();
        startExitAnimation();
    }


    /**
     * onDialogClose(true) comes from dismissMenu before each option's action runs; onHideFinished
     * comes when the panel's exit animation ends.
     */
    public interface OnDialogCloseListener {
        void onDialogClose(boolean result);

        void onHideFinished();
    }

    /**
     * Order is hall, notify, QR code, then the four external targets. Each option's execute calls
     * dismissMenu first and then runs its action.
     */
    private ArrayList<ShareOption> buildShareItems() {
        ArrayList<ShareOption> items = new ArrayList<>();
        if (!onlyThird) {
            items.add(new ShareOption(ContextUtils.getString(R.string.share_to_hall), R.drawable.share_tohall_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    shareToHall();
                }

            });
        }
        // The notify entry is offered only to the host, an admin or a user on mic, and never in
        // onlyThird mode.
        if ((!onlyThird) && (AudioClubRole.isHost() || AudioClubRole.isAdmin() || AudioClubState.getInstance().isOnMic())) {//房主，管理员，连麦者
            items.add(new ShareOption(ContextUtils.getString(R.string.share_notify), R.drawable.share_notify_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    // A locked room gets a toast and no sheet.
                    if (currLiveModel.isLock) {
                        ToastUtils.show(getResources().getString(R.string.favorite_forbidden_notify));
                        return;
                    }
                    BottomItemSheetDialog bottomSheetDialog = new BottomItemSheetDialog(getContext());
                    List<BottomItemSheetDialog.SheetItem> sheetItems = new ArrayList<>();
                    String room = getContext().getResources().getString(R.string.share_sheet_item_notify_room);
                    String mine = getContext().getResources().getString(R.string.share_sheet_item_notify_mine);
                    String firend = getContext().getResources().getString(R.string.share_sheet_item_notify_friends);

                    // The sheet lists the room entry for host or admin, the own-fans entry for
                    // users on mic, and friends always; an admin off mic sees room and friends.
                    if (AudioClubRole.isHost() || AudioClubRole.isAdmin()) {
                        sheetItems.add(new BottomItemSheetDialog.SheetItem(room, 0xFF007AFF));
                    }
                    if (AudioClubState.getInstance().isOnMic()) {
                        sheetItems.add(new BottomItemSheetDialog.SheetItem(mine, 0xFF007AFF));
                    }

                    sheetItems.add(new BottomItemSheetDialog.SheetItem(firend, 0xFF007AFF));
                    // The choice comes back as the tapped label text, so onNotifyChoice matches it
                    // against the same three strings.
                    bottomSheetDialog.showItems(sheetItems, choice -> onNotifyChoice(room, mine, firend, choice));
                    bottomSheetDialog.show();

                }

                // Each dialog is shown before its remaining-time request, so noticeDialog already
                // exists when onRemainTimeResult arrives to fill it in. The friends branch opens
                // the invite screen only if a current activity exists, but it always reports the
                // click.
                private void onNotifyChoice(String room, String mine, String firend, String choice) {
                    if (room.equals(choice)) {
                        showFavoriteNoticeDialog();
                        sharePresenter.loadRoomRemainTime(currLiveModel.id);
                    } else if (mine.equals(choice)) {
                        showFansNoticeDialog();
                        sharePresenter.loadRemainTime();
                    } else if (firend.equals(choice)) {
                        if (ActivityTracker.INSTANCE.getCurrentActivity() != null) {
                            RoomInviteUserActivity.start(ActivityTracker.INSTANCE.getCurrentActivity());
                        }
                        RoomTrackReporter.INSTANCE.reportMyFriendsPushClick(ClubManager.getInstance().getRoomId(), ClubManager.getInstance().getShowId());
                    }
                }
            });
        }
        // The QR-code entry records its report event after showLiveCode returns, even when that
        // call exits early.
        if (!onlyThird) {
            items.add(new ShareOption(ContextUtils.getString(R.string.share_qr_code), R.drawable.pop_share_qrcode) {
                @Override
                public void execute() {
                    dismissMenu();
                    showLiveCode();
                    if (currLiveModel != null) {
                        UmengEventReporter.reportShare("qrCode", currLiveModel.show_id + "");
                    }
                }
            });
        }
        // External targets launch the share, then record the channel through the report helper
        // when a room is set.
        items.add(new ShareOption(ContextUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
            @Override
            public void execute() {
                dismissMenu();
                shareToWeixin();
                if (currLiveModel != null) {
                    UmengEventReporter.reportShare("weixin", currLiveModel.show_id + "");
                }
            }
        });
        items.add(new ShareOption(ContextUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {
            @Override
            public void execute() {
                dismissMenu();
                shareToWeixinZone();
                if (currLiveModel != null) {
                    UmengEventReporter.reportShare("friend_circle", currLiveModel.show_id + "");
                }
            }
        });
        items.add(new ShareOption(ContextUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {
            @Override
            public void execute() {
                dismissMenu();
                shareToQzone();
                if (currLiveModel != null) {
                    UmengEventReporter.reportShare("qq_zone", currLiveModel.show_id + "");
                }
            }
        });
        items.add(new ShareOption(ContextUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {
            @Override
            public void execute() {
                dismissMenu();
                shareToQQ();
                if (currLiveModel != null) {
                    UmengEventReporter.reportShare("qq", currLiveModel.show_id + "");
                }
            }
        });
        return items;
    }


    /**
     * Host gets room settings, plus game settings in room mode 1; others get go-to-own-room. Host
     * or admin gets the lock entry; others get report. Room group and exit are always added. A
     * host in mode 1 gets five entries; an admin who is not the host gets four.
     */
    private ArrayList<ShareOption> buildManagerItems() {
        ArrayList<ShareOption> items = new ArrayList<>();
        if (hideAction) {
            return items;
        }

        if (AudioClubRole.isHost()) {//自己是房主
            items.add(new ShareOption(ContextUtils.getString(R.string.share_set_room), R.drawable.share_my_room_info_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    showAnnouncement();
                }
            });
            if (ClubManager.getInstance().getRoomMode() == 1) {//游戏房
                items.add(new ShareOption(ContextUtils.getString(R.string.share_game_setting), R.drawable.pop_share_room_game_setting) {
                    @Override
                    public void execute() {
                        dismissMenu();
                        openGameSetting();
                    }
                });
            }
        } else {
            items.add(new ShareOption(ContextUtils.getString(R.string.share_goto_myroom), R.drawable.share_my_room_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    confirmGoOwnRoom();
                }
            });
        }
        if (AudioClubRole.isHost() || AudioClubRole.isAdmin()) {
            items.add(new ShareOption(ContextUtils.getString(R.string.share_room_lock), R.drawable.share_set_room_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    postRoomEvent();
                }
            });
        } else {
            items.add(new ShareOption(ContextUtils.getString(R.string.share_report), R.drawable.share_report_selector) {
                @Override
                public void execute() {
                    dismissMenu();
                    if (getCtx() == null) {
                        return;
                    }
                    // The stored context is cast to Activity because the confirm and report
                    // dialogs need one.
                    showReportConfirm((Activity) getCtx(), true, currLiveModel.id, currLiveModel.creator.id);
                }
            });
        }

        items.add(
                new ShareOption("房间群", R.drawable.ic_share_room_group) {
                    @Override
                    public void execute() {
                        dismissMenu();
                        if (getCtx() == null) {
                            return;
                        }
                        // Opens the group screen for the current room id.
                        DMGT.openRoomGroup(getCtx(), currLiveModel.id);
                    }
                }
        );
        items.add(
                new ShareOption(ContextUtils.getString(R.string.share_exit_room), R.drawable.share_exit_room_selector) {
                    @Override
                    public void execute() {
                        dismissMenu();
                        // Only records the choice; ExitRoomEvent is posted in onDismiss once the
                        // hosting dialog closes.
                        exitRoom = true;
                    }
                }
        );
        return items;
    }

    /**
     * Opens the property editor in mode 1 with the live model's current game info; saving goes to
     * onGameSettingSaved.
     */
    private void openGameSetting() {
        GamePropertyHelper.Companion.showEditDialog(getContext(), 1, this::onGameSettingSaved, ClubManager.getInstance().getLiveModel().gameInfo);
        RoomTrackReporter.INSTANCE.reportGameSetClick(currLiveModel.id, String.valueOf(currLiveModel.show_id));
    }

    /**
     * Submits the chosen properties and new title for the current room, then posts an empty
     * RoomInfo event; the haveChange flag is not consulted.
     */
    private void onGameSettingSaved(List choiceList, boolean haveChange, String roomTitle) {
        ClubManager.getInstance().submitGameProperties(RoomManager.ins().roomId, choiceList, roomTitle);
        EventBus.getDefault().post(new RoomInfo());
        RoomTrackReporter.INSTANCE.reportGameSetSaveClick(currLiveModel.id, String.valueOf(currLiveModel.show_id));
    }

    /**
     * Runs when the hosting dialog dismisses with this view as its listener; the context is
     * cleared so later deferred actions find getCtx() null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (exitRoom) {
            EventBus.getDefault().post(new ExitRoomEvent());
        }
        if (contextRef != null) {
            contextRef.clear();
        }
    }

    /**
     * Every option passes true, so the listener cannot tell which option was tapped.
     */
    private void dismissMenu() {
        notifyDialogClose(true);
    }

    private void notifyDialogClose(boolean success) {
        if (dialogCloseListener != null) {
            dialogCloseListener.onDialogClose(success);
        }
    }

    /**
     * Publishing needs a room, at least one entry in the mic link list, and the host, admin or
     * on-mic role. A locked room is refused with a toast. A game room (mode 1) opens the property
     * editor in mode 2 with publishRoomToHall as its callback; other rooms open the publish
     * screen.
     */
    private void shareToHall() {
        if (currLiveModel == null) {
            return;
        }
        List<AudioLinkInfo> seated = ClubManager.getInstance().getLinkInfoList();
        if (seated == null || seated.isEmpty()) {
            ToastUtils.show("房间座位有人时才可以发布到首页");
            return;
        }
        if (AudioClubRole.isAdmin() || AudioClubRole.isHost() || AudioClubState.getInstance().isOnMic()) {
            if (currLiveModel.isLock) {
                ToastUtils.show(getResources().getString(R.string.favorite_forbidden_push));
                return;
            }
            if (ClubManager.getInstance().getRoomMode() == 1) {
                GamePropertyHelper.Companion.showEditDialog(getContext(), 2, this::publishRoomToHall, ClubManager.getInstance().getLiveModel().gameInfo);
            } else {
                DMGT.openPublishToHall((Activity) getContext(), currLiveModel);
            }
        } else {
            ToastUtils.show("只有麦上用户可以发布到首页");
        }
    }

    /**
     * Pushes the chosen properties and title to the hall; the room's creator also saves them to
     * the room with an empty title, then a RoomInfo event is posted.
     */
    private void publishRoomToHall(List choiceList, boolean isShare, String title) {
        ClubManager.getInstance().pushGameProperties(currLiveModel.id, title, choiceList);
        if (RoomManager.isCreator()) {
            ClubManager.getInstance().submitGameProperties(currLiveModel.id, choiceList, "");
        }
        EventBus.getDefault().post(new RoomInfo());
    }

    /**
     * Which notice dialog is open; -1, set on dismissal, means none.
     */
    private static final int TYPE_FANS = 0;
    private static final int TYPE_FAVORITE = 1;

    private int noticeType;
    /**
     * At most one notice dialog is tracked; opening another replaces the reference.
     */
    private AudioRoomNoticeDialog noticeDialog;

    /**
     * Opens the notice for the user's own fans with an initial content value of 3, which
     * onRemainTimeResult replaces with maxCount.
     */
    private void showFansNoticeDialog() {
        if (currLiveModel == null) {
            return;
        }
        noticeType = TYPE_FANS;
        noticeDialog = new AudioRoomNoticeDialog(getContext());

        noticeDialog.setNoticeTitle(getContext().getResources().getString(R.string.share_notify_room_fans_title));
        noticeDialog.setFavoriteContent(3);
        noticeDialog.setOnConfirmClickListener(this::onFansNoticeConfirm);
        noticeDialog.setOnDismissListener(this::onFansNoticeDismiss);
        noticeDialog.show();
    }

    /**
     * Tracks the click, asks the presenter to send the notice, and closes the dialog; the outcome
     * arrives in onFansNoticeResult.
     */
    private void onFansNoticeConfirm(View view) {
        TrackNotifyFansClick sendFansMsg = new TrackNotifyFansClick();
        Trackers.getInstance().sendTrackData(sendFansMsg);
        sharePresenter.loadFansNotice(currLiveModel.id);
        noticeDialog.dismiss();
    }

    /**
     * The identity check keeps a late dismissal of an older dialog from clearing a newer one.
     */
    private void onFansNoticeDismiss(DialogInterface dialog) {
        if (dialog == noticeDialog) {
            noticeType = -1;
            noticeDialog = null;
        }
    }

    /**
     * Same flow as the fans notice, with an initial content value of 5, and it also records a
     * share action on the "fans" channel when shown.
     */
    private void showFavoriteNoticeDialog() {
        if (currLiveModel == null) {
            return;
        }
        noticeType = TYPE_FAVORITE;
        noticeDialog = new AudioRoomNoticeDialog(getContext());
        noticeDialog.setNoticeTitle(getContext().getResources().getString(R.string.share_notify_favorite_title));
        noticeDialog.setFavoriteContent(5);
        noticeDialog.setOnConfirmClickListener(this::onFavoriteNoticeConfirm);
        noticeDialog.setOnDismissListener(this::onFavoriteNoticeDismiss);
        noticeDialog.show();

        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "fans", "0");
    }

    /**
     * The tracking event carries the room id; the presenter result arrives in
     * onFavoriteNoticeResult.
     */
    private void onFavoriteNoticeConfirm(View view) {
        TrackLiveFansPushClick trackLiveFansPushClick = new TrackLiveFansPushClick();
        trackLiveFansPushClick.live_id = currLiveModel.id;
        Trackers.getInstance().sendTrackData(trackLiveFansPushClick);
        sharePresenter.loadFavoriteNotice(currLiveModel.id);
        noticeDialog.dismiss();
    }

    private void onFavoriteNoticeDismiss(DialogInterface dialog) {
        if (dialog == noticeDialog) {
            noticeType = -1;
            noticeDialog = null;
        }
    }

    /**
     * A failure shows the server's message; a success shows a fixed toast.
     */
    @Override
    public void onFavoriteNoticeResult(boolean result, String message) {
        if (!result) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show("邀请成功");
        }
    }

    @Override
    public void onFansNoticeResult(boolean result, String message) {
        if (!result) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show("邀请成功");
        }
    }

    /**
     * Failed lookups are ignored. Success updates whichever notice dialog is still open: remaining
     * count, title with num (for example 12 under TYPE_FAVORITE) and maxCount as content. With
     * noticeType -1, only the title is left unchanged.
     */
    @Override
    public void onRemainTimeResult(boolean result, int remain, int num, int maxCount) {
        if (!result) {
            return;
        }
        if (noticeDialog != null) {
            noticeDialog.setFavoriteRemain(remain);
            if (noticeType == TYPE_FANS) {
                noticeDialog.setNoticeTitle(String.format(getContext().getString(R.string.share_notify_room_fans_title_num), num));
            } else if (noticeType == TYPE_FAVORITE) {
                noticeDialog.setNoticeTitle(String.format(getContext().getString(R.string.share_notify_favorite_title_num), num));
            }
            noticeDialog.setFavoriteContent(maxCount);
        }
    }

    private SharePresenter sharePresenter;

    /**
     * Opens the announcement editor only when the current user created the room.
     */
    public void showAnnouncement() {
        if (currLiveModel != null && currLiveModel.isCreator()) {
            MultiAnnouncementDialog.Companion.show(getContext());
        }
    }

    /**
     * Re-checks the host or admin role before posting the room's live model for the lock handler.
     */
    private void postRoomEvent() {
        if (currLiveModel == null) {
            return;
        }
        boolean have_admin_authority = AudioClubRole.isHost() || AudioClubRole.isAdmin();
        if (!have_admin_authority) {
            return;
        }
        EventBus.getDefault().post(new LiveModelEvent(currLiveModel));
    }

    private void confirmGoOwnRoom() {
        if (getCtx() == null) {
            return;
        }
        // The helper is created before the confirm dialog so the positive-button lambda can
        // capture it.
        RoomCreateHelper helper = RoomCreateHelper.factory.newInstance(getCtx());
        new IkAlertDialog.Builder(getCtx())
                .setMessage("确定回自己的房间吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    goOwnRoom(helper, dialog, which);
                })
                .show();
    }


    /**
     * Closes the confirm dialog, then opens the user's own room with -1 and the registry's "my
     * room" entry as source.
     */
    private static void goOwnRoom(final RoomCreateHelper helper, DialogInterface dialogInterface,
                                  int which) {
        dialogInterface.dismiss();
        FromEntity columnPos = FromRegistry.INSTANCE.getRoomMoreMyRoom();
        String from = columnPos.getUmeng();
        helper.openRoom(-1, columnPos, from, false, null);
    }


    /**
     * 显示举报对话框
     */
    protected void showReportConfirm(Activity context, boolean isLivingConfirm, String liveId,
                                     int uid) {
        // The positive button dismisses this confirm and goes straight into reportRoom.
        new IkAlertDialog.Builder(context)
                .setMessage("你确认要举报该房间吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onReportConfirmed(context, isLivingConfirm, liveId, uid, dialog, which))
                .show();
    }

    private void onReportConfirmed(Activity context, boolean isLivingConfirm, String liveId, int uid, DialogInterface dialog, int which) {
        dialog.dismiss();
        reportRoom(context, isLivingConfirm, liveId, uid);
    }

    /**
     * Once the report dialog closes, this panel plays its own exit animation.
     */
    private void refreshAfterDismiss(DialogInterface dialog) {
        dismiss();
    }

    /**
     * Report reasons are picked by the same isLivingConfirm flag that is passed to the dialog.
     */
    protected void reportRoom(Activity activity, boolean isLivingConfirm, String liveId, int uid) {
        DMGT.openReportDialog(
                activity,
                isLivingConfirm,
                uid,
                liveId,
                ReportReasonManager.getInstance().getReasons(isLivingConfirm),
                this::refreshAfterDismiss,
                "room");
    }

    private WeakReference<Context> contextRef;

    /**
     * Each share method checks the guard, launches the target with the shared callback, then
     * tracks the channel; the guard also blocks fast repeat taps.
     */
    public void shareToQzone() {
        if (!checkRoomAttached()) {
            return;
        }
        ShareLauncher.shareToQZone((Activity) getContext(), currLiveModel, enterFrom, shareCallback, ShareClients.getGlobalShareClient(), AudioClubRole.isManager(), extra);
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "qq_zone", "0");
    }

    public void shareToQQ() {
        if (!checkRoomAttached()) {
            return;
        }
        ShareLauncher.shareToQQ((Activity) getContext(), currLiveModel, enterFrom, shareCallback, ShareClients.getGlobalShareClient(), AudioClubRole.isManager(), extra);
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "qq", "0");
    }

    public void shareToWeixinZone() {
        if (!checkRoomAttached()) {
            return;
        }
        // The helper's scene is set before launching: 1 for moments here and 0 for chat in
        // shareToWeixin, so its state matches the chosen target.
        WxShareHelper.getInstance(getContext()).scene = 1;
        ShareLauncher.shareToMoments((Activity) getContext(), currLiveModel, enterFrom, shareCallback, ShareClients.getGlobalShareClient(), AudioClubRole.isManager(), extra);
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "weixin_zone", "0");
    }

    public void shareToWeixin() {
        if (!checkRoomAttached()) {
            return;
        }
        WxShareHelper.getInstance(getContext()).scene = 0;
        ShareLauncher.shareToWechat((Activity) getContext(), currLiveModel, enterFrom, shareCallback, ShareClients.getGlobalShareClient(), AudioClubRole.isManager(), extra);
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "weixin", "0");
    }

    /**
     * The QR-code screen does not use the room here; the room is only used in the tracking call.
     */
    private void showLiveCode() {
        if (!checkRoomAttached()) {
            return;
        }
        DMGT.openLiveCode(getContext());
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterFrom, currLiveModel.id, currLiveModel.creator == null ? "" : String.valueOf(currLiveModel.creator.id), ShareTracker.resolveShareRole(currLiveModel, AudioClubRole.isManager()), "live_code", "0");
    }

    /**
     * False when no room is set or when ClickUtils sees a fast double click on this view, so a
     * second quick tap is dropped.
     */
    private boolean checkRoomAttached() {
        if (currLiveModel == null) {
            return false;
        }
        return !ClickUtils.isFastDoubleClick(this);
    }

    /**
     * Result codes map as 200 to success, 201 to cancel and 202 to error; any other code is
     * ignored. QZONE and QQ report under their own ids, while both WeChat targets share one id.
     * Only success also posts AudioEventMarker.
     */
    public ShareListener.AbstractShareListener shareCallback = new ShareListener.AbstractShareListener() {

        @Override
        protected void onResult(ShareTarget target, int data, Throwable throwable) {
            switch (data) {
                case 200:
                    reportSuccess(target, data);
                    break;
                case 201:
                    reportCancel(target);
                    break;
                case 202:
                    reportError(target, data, throwable);
                    break;
            }
        }

        @Override
        public void onStart(ShareTarget target) {
        }

        @Override
        public void onMessage(ShareTarget target, String message) {

        }

        private void reportSuccess(ShareTarget target, int data) {
            if (target == ShareTarget.QZONE) {
                EventManager.getInstance().report(50003, 1, 0, "分享成功");
            } else if (target == ShareTarget.QQ) {
                EventManager.getInstance().report(50002, 1, 0, "分享成功");
            } else if (target == ShareTarget.WEIXIN) {
                EventManager.getInstance().report(50000, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                EventManager.getInstance().report(50000, 5, 0, null);
            }
            EventBus.getDefault().post(new AudioEventMarker());
        }

        private void reportError(ShareTarget target, int data, Throwable throwable) {
            if (target == ShareTarget.QZONE) {
                EventManager.getInstance().report(50003, 4, 0, throwable.toString());
            } else if (target == ShareTarget.QQ) {
                EventManager.getInstance().report(50002, 4, 0, throwable.toString());
            } else if (target == ShareTarget.WEIXIN) {
                EventManager.getInstance().report(50000, 4, 0, "发生异常:" + throwable.toString());
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                EventManager.getInstance().report(50000, 4, 0, "发生异常:" + throwable.toString());
            }
        }

        private void reportCancel(ShareTarget target) {
            if (target == ShareTarget.QZONE) {
                EventManager.getInstance().report(50003, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.QQ) {
                EventManager.getInstance().report(50002, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.WEIXIN) {
                EventManager.getInstance().report(50000, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                EventManager.getInstance().report(50000, 2, 0, "用户取消分享");
            }
        }

    };

    /**
     * Dropping the listener stops close callbacks after detach, so a later hide animation ends
     * without notifying anyone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dialogCloseListener = null;
    }

    /**
     * Second half of the endless flip loop started by startSubtitleFlip. The come-from line
     * rotates out; 400 ms in, the subtitle rotates back in, and 800 ms after that ends the loop
     * restarts. Each half takes 400 + 500 + 800 = 1700 ms, so a full cycle takes 3400 ms.
     */
    private void startComeFromFlip() {
        rotateOutAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView, PropertyValuesHolder.ofFloat(View.ROTATION_X, 0, 90));
        rotateOutAnimator.setDuration(500);
        rotateOutAnimator.setInterpolator(new LinearInterpolator());
        rotateOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                comeFromView.setPivotY(70);
                comeFromView.setText(ContextUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateInAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A new in-animator is built before rotateOutAnimator.start, so the delayed runnable
        // starts this pair's animator.
        rotateInAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView, PropertyValuesHolder.ofFloat(View.ROTATION_X, -90, 0));
        rotateInAnimator.setDuration(500);
        rotateInAnimator.setInterpolator(new LinearInterpolator());
        rotateInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setPivotY(100);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSubtitleFlip();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateOutAnimator.start();
    }

    /**
     * First half of the loop: the subtitle rotates out while the come-from line, showing the share
     * count, rotates in 400 ms later, while the 500 ms out-rotation is still running.
     */
    private void startSubtitleFlip() {
        rotateOutAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView, PropertyValuesHolder.ofFloat(View.ROTATION_X, 0, 90));
        rotateOutAnimator.setDuration(500);
        rotateOutAnimator.setInterpolator(new LinearInterpolator());
        rotateOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The come-from line is hidden until its own in-animation makes it visible again.
                comeFromView.setVisibility(GONE);
                subtitleView.setPivotY(70);
                subtitleView.setText("");
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateInAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rotateInAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView, PropertyValuesHolder.ofFloat(View.ROTATION_X, -90, 0));
        rotateInAnimator.setDuration(500);
        rotateInAnimator.setInterpolator(new LinearInterpolator());
        rotateInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                comeFromView.setVisibility(VISIBLE);
                comeFromView.setPivotY(100);
                comeFromView.setText(ContextUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startComeFromFlip();
                    }
                }, 800);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateOutAnimator.start();
    }

    /**
     * Null before the constructor sets the reference, and null after onDismiss clears it.
     */
    private Context getCtx() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share_new;
    }

    /**
     * Keeps its own copy of the options. The list type from the constructor, not Android's view
     * type, chooses the item layout.
     */
    public static class IconHorizontalAdapter extends RecyclerView.Adapter<IconViewHolder> {
        final List<ShareOption> items = new ArrayList<>();
        protected final Type viewType;

        /**
         * Initialize the dataset of the Adapter.
         *
         * @param list List
         */
        public IconHorizontalAdapter(List<ShareOption> list, Type type) {
            // Null is rejected; an empty list is allowed and shows nothing.
            if (list == null) {
                throw new IllegalArgumentException("list cannot be null.");
            }
            items.addAll(list);
            viewType = type;
        }

        /**
         * Null or empty input clears the list; every call redraws the whole list.
         */
        protected void setItems(List<ShareOption> newItems) {
            items.clear();
            if ((newItems != null) && !newItems.isEmpty()) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Uses the field through this because the parameter has the same name and is always
            // the default view type.
            return IconViewHolder.create(viewGroup, this.viewType);
        }

        @Override
        public void onBindViewHolder(IconViewHolder iconHorizontalViewHolder, final int position) {
            // Guards against positions outside the current list after a setItems change.
            if ((position >= 0) && (position < getItemCount())) {
                ShareOption item = items.get(position);
                iconHorizontalViewHolder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the bound option so a click runs it; layout ids come from the two item layouts chosen
     * in create.
     */
    public static class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout container;

        private TextView titleView;

        private ImageView iconView;
        private ImageView redDotView;
        private SimpleDraweeView drawableIconView;

        ShareOption item;

        public IconViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.ll_room_share_item);
            container.setOnClickListener(this);

            titleView = (TextView) v.findViewById(R.id.tv_room_share_item);
            iconView = (ImageView) v.findViewById(R.id.iv_room_share_item);
            drawableIconView = (SimpleDraweeView) v.findViewById(R.id.iv_room_share_item_icon);
            redDotView = (ImageView) v.findViewById(R.id.img_red_dot);
        }

        /**
         * Toggleable options switch between mode 0 and 1 and refresh their icon and label before
         * execute. The red dot is cleared on any click.
         */
        @Override
        public void onClick(View v) {
            if (item != null) {
                // 可切换的选项：切换模式并刷新图标和文案
                if (item.isDifferent()) {
                    if (item.getMode() == 0) {
                        item.setMode(1);
                    } else {
                        item.setMode(0);
                    }

                    iconView.setImageResource(item.getCurrentValue());
                    titleView.setText(item.getCurrentLabel());
                }
                redDotView.setVisibility(View.GONE);
                item.execute();
            }
        }

        /**
         * A null option leaves the previous contents on screen; the red dot follows isCompleted at
         * bind time.
         */
        protected void bind(ShareOption option) {
            item = option;
            if (option == null) {
                return;
            }

            titleView.setText(option.getCurrentLabel());

            iconView.setImageResource(option.getCurrentValue());
            if (option.isCompleted()) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null for a null parent or a type with no layout, which the adapter passes
         * straight back to RecyclerView.
         */
        protected static IconViewHolder create(ViewGroup parent, Type viewType) {
            if (parent == null) {
                return null;
            }

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View parentView = null;
            if (viewType == Type.SHARE) {
                parentView = inflater.inflate(R.layout.room_share_dialog_item_share, parent,
                        false);
            } else if (viewType == Type.MANAGER) {
                parentView = inflater.inflate(R.layout.room_share_dialog_item_manager, parent,
                        false);
            }
            if (parentView == null) {
                return null;
            }
            return new IconViewHolder(parentView);
        }

    }

    /**
     * Chooses both the option set and the item layout for a list.
     */
    public enum Type {
        SHARE,
        MANAGER
    }
}
