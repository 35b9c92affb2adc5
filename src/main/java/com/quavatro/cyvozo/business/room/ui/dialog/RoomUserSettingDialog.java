/*
 * Bottom sheet of actions on one room member: mute or unmute, grant or revoke manager, blacklist
 * or unblacklist, kick, and seat or unseat on a mic. The constructor reads the current live from
 * RoomManager, sets labels and visibility by whether the viewer is the creator or a manager,
 * records the target's mic slot, then asynchronously fetches the room's mute list to flip the mute
 * labels. onClick re-reads the live and routes each button to a handler; most handlers send a
 * request or open a confirmation dialog and close the sheet. Blacklist results go out on EventBus
 * as IntPair codes with the target id.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSender;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.ManagerDutyDialog;
import com.quavatro.cyvozo.business.room.ManagersDialog;
import com.quavatro.cyvozo.business.room.RoomManagerStore;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.DutyModel;
import com.quavatro.cyvozo.business.room.entity.ForbidListEntity;
import com.quavatro.cyvozo.business.room.entity.ManagerListModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.event.IntPair;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.http.HttpServiceApi;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间内人设置弹窗
 */
public class RoomUserSettingDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener {
    private UserModel targetUser = null;
    /**
     * Passed in by the caller rather than looked up; it labels the blacklist button and picks
     * between the add and remove blacklist requests.
     */
    private boolean isBlacklisted = false;
    private UserModel roomCreator = null;
    private LiveModel currentLive = null;

    /**
     * None of the view fields has an initializer: initViews fills them inside super(), and an
     * initializer would reset them to null after super() returns.
     */
    private TextView reportChatButton;

    private TextView manageListButton;
    private TextView setManageButton;
    private TextView blackListButton;
    private TextView cancelButton;
    private TextView forbidChatManagerButton;
    private View creatorOpContainer;
    private TextView kickPersonButton;
    private TextView kickPersonRoomButton;
    private View kickPersonRoomLayout;
    /**
     * Read once in the constructor and never refreshed, so onHoldMicClick and holdMicOff act on
     * the slot from when the sheet opened.
     */
    private int micIndex = -1; // 当前麦位索引
    private Context context;
    private TextView holdMicButton;
    private TextView holdMicAdminButton;
    /**
     * Set only by the forbid-list response; until it arrives, or if the target is not listed, both
     * mute buttons ask to mute.
     */
    private boolean isForbidChat = false;

    public RoomUserSettingDialog(Context context, UserModel target) {
        this(context, target, false);
    }

    /**
     * targetUser is dereferenced unconditionally below, so a null target fails here.
     */
    public RoomUserSettingDialog(Context context, UserModel target, boolean isBlack) {
        super(context);
        this.context = context;
        this.targetUser = target;
        this.isBlacklisted = isBlack;
        currentLive = RoomManager.ins().currentLive;

        // With no live the creator stays null, so the viewer is handled as a non-creator.
        if (currentLive != null) {
            roomCreator = currentLive.creator;
        }

        // Creator branch: shows the creator-only container, hides the manager copies of the mute
        // and mic buttons, relabels the report button as mute, and offers revoke when the target
        // already manages.
        if (roomCreator != null && roomCreator.id == UserManager.getInstance().getUserId()) {
            reportChatButton.setText(ContextUtils.getString(R.string.room_roomuser_forbidchat));
            if (RoomManagerStore.Companion.getInstance().isManager(targetUser.id)) {
                setManageButton.setText(ContextUtils.getString(R.string.room_roomuser_delmanage));
            }
            forbidChatManagerButton.setVisibility(View.GONE);
            holdMicAdminButton.setVisibility(View.GONE);

            creatorOpContainer.setVisibility(View.VISIBLE);

            // 设置黑名单的名字
            if (isBlack) {
                blackListButton.setText(R.string.black_list_remove);
                blackListButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_409));
            }
        } else {
            // A viewer who manages but did not create the room gets the manager mute and mic
            // buttons instead of the creator container.
            if (RoomManagerStore.Companion.getInstance().isManager(UserManager.getInstance().getUid())) {
                forbidChatManagerButton.setVisibility(View.VISIBLE);
                holdMicAdminButton.setVisibility(View.VISIBLE);
                creatorOpContainer.setVisibility(View.GONE);
            }

        }

        // The kick button goes inside the creator container when it is showing, otherwise into its
        // own row, so it appears in one place.
        if (RoomManager.isCreator() || RoomManagerStore.Companion.getInstance().isManager(UserManager.getInstance().getUid())) {
            if (creatorOpContainer.getVisibility() == View.VISIBLE) {
                kickPersonButton.setVisibility(View.VISIBLE);
            } else {
                kickPersonRoomButton.setVisibility(View.VISIBLE);
                kickPersonRoomLayout.setVisibility(View.VISIBLE);
            }
        }

        // The slot is looked up for the target user, not for the viewer.
        micIndex = ClubManager.getInstance().getSlotByUser(targetUser.id);
        // Slots 0 through 8 count as seated, e.g. 3 gives the take-off label and -1 the seat
        // label; the same label goes on both mic buttons.
        boolean selfOnMic = -1 < micIndex && micIndex <= 8;
        int textRes = selfOnMic ? R.string.room_roomuser_holddwon_mic : R.string.room_roomuser_holdon_mic;
        holdMicButton.setText(ContextUtils.getString(textRes));
        holdMicAdminButton.setText(ContextUtils.getString(textRes));

        // Without a live there is no room id to query, so the labels stay as set above.
        if (currentLive == null) {
            return;
        }

        // The response can arrive after the sheet has closed; it only updates isForbidChat and the
        // two mute labels.
        LiveNetManager.getForbidList(currentLive.id, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                handleForbidListResponse((ModelHttpResponse<ForbidListEntity>) response);
            }

            public void handleForbidListResponse(ModelHttpResponse<ForbidListEntity> resp) {
                if (resp == null || resp.getData() == null) {
                    return;
                }
                Integer ids[] = resp.getData().forbid_uids;
                if (ids == null || ids.length < 1) {
                    return;
                }

                if (targetUser == null) {
                    return;
                }
                // Example: forbid_uids [12, 34] with target 34 sets isForbidChat and relabels both
                // mute buttons to unmute; no match leaves them unchanged.
                for (Integer u : ids) {
                    if (u == targetUser.id) {
                        isForbidChat = true;
                        reportChatButton.setText(ContextUtils.getString(R.string.room_roomuser_delforbidchat));
                        forbidChatManagerButton.setText(ContextUtils.getString(R.string.room_roomuser_delforbidchat));
                    }
                }

            }

            @Override
            public void onFail(int errCode, String errMsg) {

                AppLogger.log("forbidList fail code:" + errCode + " msg:" + errMsg);

            }

        }).subscribe(new DefaultSubscriber("forbidList"));
    }

    /**
     * Runs inside super(), before this class's constructor body, so it may touch only views, not
     * targetUser or context, which are still unset.
     */
    @Override
    protected void initViews() {
        reportChatButton = (TextView) findViewById(R.id.txt_reportorfbchat);
        reportChatButton.setOnClickListener(this);
        manageListButton = (TextView) findViewById(R.id.txt_managelist);
        manageListButton.setOnClickListener(this);
        setManageButton = (TextView) findViewById(R.id.txt_setmanage);
        setManageButton.setOnClickListener(this);
        blackListButton = (TextView) findViewById(R.id.txt_black_list);
        blackListButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(com.cyvozo.gift.R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        forbidChatManagerButton = findViewById(R.id.txt_fbchat_4_manager);
        forbidChatManagerButton.setOnClickListener(this);
        creatorOpContainer = findViewById(R.id.creator_op_container);
        kickPersonButton = (TextView) findViewById(R.id.txt_black_kick_person);
        kickPersonButton.setOnClickListener(this);
        kickPersonRoomButton = (TextView) findViewById(R.id.txt_black_kick_person_room);
        kickPersonRoomButton.setOnClickListener(this);
        kickPersonRoomLayout = findViewById(R.id.lay_black_kick_person_room);
        holdMicButton = (TextView) findViewById(R.id.txt_holdMic);
        holdMicButton.setOnClickListener(this);
        holdMicAdminButton = (TextView) findViewById(R.id.txt_holdMic_admin);
        holdMicAdminButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Re-reads the live so handlers use the current room; if it is now null, the creator from
        // before is kept.
        currentLive = RoomManager.ins().currentLive;
        if (currentLive != null) {
            roomCreator = currentLive.creator;
        }

        switch (v.getId()) {
            // Both mute buttons share one toggle: unmute is sent at once, mute asks for
            // confirmation first.
            case R.id.txt_reportorfbchat:
                if (isForbidChat) {
                    removeForbidChat();
                } else {
                    confirmForbidChat();
                }

                break;
            case R.id.txt_fbchat_4_manager:
                if (isForbidChat) {
                    removeForbidChat();
                } else {
                    confirmForbidChat();
                }

                break;
            case R.id.txt_managelist:
                openManagerList(roomCreator);
                break;
            case R.id.txt_setmanage:
                toggleManager(currentLive);
                break;
            case R.id.txt_black_list:
                openBlackList(currentLive);
                break;
            case com.cyvozo.gift.R.id.btn_cancel:
                dismiss();
                break;
            case R.id.txt_black_kick_person:
            case R.id.txt_black_kick_person_room:
                confirmKickPerson();
                break;
            case R.id.txt_holdMic:
            case R.id.txt_holdMic_admin:
                onHoldMicClick();
                break;

            default:
                dismiss();
                break;
        }
    }

    /**
     * Revoking is immediate, granting goes through the duty setup in checkDutySetting, and the
     * sheet closes either way.
     */
    private void toggleManager(LiveModel liveModel) {
        if (RoomManagerStore.Companion.getInstance().isManager(targetUser.id)) {
            RoomManagerStore.Companion.getInstance().removeManager(targetUser.id);
            dismiss();
            return;
        } else {
            checkDutySetting();
        }
        dismiss();
    }

    /**
     * Duties come from the cached manager list, or stay empty when none is loaded. A persisted
     * MMKV flag makes the first grant show a non-cancelable prompt whose one button opens the duty
     * dialog; later grants open it directly. The flag is stored right after the prompt shows, not
     * after it is answered.
     */
    private void checkDutySetting() {
        MMKV kv = MMKV.defaultMMKV();
        List<DutyModel> duties = new ArrayList<>();
        if (RoomManagerStore.Companion.getInstance().getManagerListData().getValue() != null) {
            duties = ((ManagerListModel) RoomManagerStore.Companion.getInstance().getManagerListData().getValue()).getDuties();
        }

        if (kv.decodeBool("set_duty_notice_show", false)) {
            ManagerDutyDialog.Companion.showDialogInMode(getContext(), currentLive.id, targetUser.id, duties);
        } else {
            // duties is reassigned above, so the lambda cannot capture it; this copy, never
            // reassigned, can be.
            List list = duties;
            new IkAlertDialog.Builder(getContext())
                .setMessage("请设置房间管理员的职责，以便用户咨询")
                .setCancelable(false)
                .setPositiveButton("立即设置", (dialog, which) -> {
                    showDutyDialog(list, dialog, which);
                })
                .show();
            kv.encode("set_duty_notice_show", true);
        }
    }

    private void showDutyDialog(List list, DialogInterface dialog, int which) {
        ManagerDutyDialog.Companion.showDialogInMode(getContext(), currentLive.id, targetUser.id, list);
    }

    /**
     * Only the room's creator gets the managers list; anyone else just closes the sheet.
     */
    private void openManagerList(UserModel roomCreator) {
        if (roomCreator != null && roomCreator.id == UserManager.getInstance().getUserId()) {
            ManagersDialog.Launcher.show(getContext());
        }
        dismiss();
    }

    /**
     * isBlacklisted picks add or remove; the sheet closes before the reply arrives, and the
     * callbacks report the result through EventBus.
     */
    private void openBlackList(LiveModel liveModel) {
        if (!isBlacklisted) {
            ServiceCenter.get(HttpServiceApi.class).requestWithParams(getContext(), targetUser.id, liveModel == null ? null : liveModel.id, blackListCallback, "1284");
        } else {
            ServiceCenter.get(HttpServiceApi.class).request(getContext(), targetUser.id, removeBlackListCallback);
        }
        dismiss();
    }

    /**
     * On a response with dm_error 0, posts IntPair(0, id) and calls isFollowed on the IO executor;
     * a non-zero dm_error posts nothing. A failed request shows errMsg and posts IntPair(1, id).
     */
    private HttpCallback blackListCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleBlackListResponse((ModelHttpResponse<BaseModel>) response);
        }

        public void handleBlackListResponse(ModelHttpResponse<BaseModel> resp) {
            if (resp == null) {
                return;
            }
            BaseModel result = resp.getData();
            if (result == null) {
                return;
            }

            if (result.dm_error == 0) {

                RxExecutors.Io.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (targetUser != null) {
                            EventBus.getDefault().post(new IntPair(0, targetUser.id));
                            FollowRepository.getInstance().isFollowed(targetUser.id);
                        }
                    }

                });
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            ToastUtils.show(errMsg);
            EventBus.getDefault().post(new IntPair(1, targetUser.id));
        }
    };

    /**
     * Mirrors blackListCallback for removal: IntPair(3, id) on dm_error 0, IntPair(4, id) on
     * failure, and nothing for a non-zero dm_error.
     */
    private HttpCallback removeBlackListCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleRemoveBlackListResponse((ModelHttpResponse<BaseModel>) response);
        }

        public void handleRemoveBlackListResponse(ModelHttpResponse<BaseModel> resp) {
            if (resp == null) {
                return;
            }
            BaseModel result = resp.getData();
            if (result == null) {
                return;
            }

            if (result.dm_error == 0) {
                EventBus.getDefault().post(new IntPair(3, targetUser.id));
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            EventBus.getDefault().post(new IntPair(4, targetUser.id));
        }
    };

    /**
     * The confirmation is built on the constructor context and outlives the sheet, which closes
     * right after show(); confirming sends the mute for targetUser.
     */
    private void confirmForbidChat() {
        new IkAlertDialog.Builder(context).setTitle(R.string.global_tip)
            .setMessage(R.string.forbit_hint, Gravity.CENTER)
            .setNegativeButton(R.string.global_cancel, null)
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                forbidChat(dialog, which);
            })
            .show();
        dismiss();
    }


    private void forbidChat(DialogInterface dialog, int which) {

        RoomMessageSender.forbidChat(targetUser.id);
    }

    /**
     * Unmute needs no confirmation and closes the sheet at once.
     */
    private void removeForbidChat() {
        RoomMessageSender.removeForbidChat(targetUser.id);
        dismiss();
    }

    /**
     * Same pattern as confirmForbidChat: the confirmation stays up while the sheet closes.
     */
    private void confirmKickPerson() {
        new IkAlertDialog.Builder(context).setMessage(R.string.kick_person_confirm_dialog)
            .setNegativeButton(R.string.global_cancel, null)
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                kickPerson(dialog, which);
            })
            .show();
        dismiss();
    }

    private void kickPerson(DialogInterface dialog, int which) {
        // Re-checks the live at confirm time, so nothing is sent if the room was left while the
        // dialog was open; the viewer's user id goes as the third argument.
        if (RoomManager.ins().currentLive != null && targetUser != null) {
            RoomMessageSender.kickUser(targetUser.id, RoomManager.ins().currentLive.id, UserManager.getInstance().getUserId());
        }
    }

    /**
     * Seated targets go through a take-off confirmation. Unseated ones are seated directly when
     * the real-name switch is off; otherwise the seat permission check must return status 1, and
     * any other status shows a toast and leaves the sheet open.
     */
    private void onHoldMicClick() {
        if (targetUser == null) return;
        boolean selfOnMic = -1 < micIndex && micIndex <= 8;
        if (selfOnMic) {
            confirmCutLink();
        } else {
            if (!GameRoomManager.INSTANCE.getRealNameSwitchEnabled()) {
                holdOnMic();
                return;
            }
            ClubManager.getInstance().checkSeatPermission(targetUser.id, new AudioClubCallbacks.VerifyCallback() {
                @Override
                public void onVerified(int status) {
                    if (status == 1) {
                        holdOnMic();
                    } else {
                        ToastUtils.show("对方未实名认证，不可抱上麦");
                    }
                }
            });
        }
    }

    /**
     * The sheet stays open until the cut is confirmed; when the target is the viewer, the message
     * uses a fixed role word instead of the target's nick.
     */
    private void confirmCutLink() {
        new IkAlertDialog.Builder(getContext())
            .setTitle(R.string.audio_cut_link_title)
            .setMessage("您将挂断与".concat(UserManager.getInstance().getUserId() == targetUser.id ? "主播" : targetUser.nick).concat("的连麦"))
            .setNegativeButton(R.string.audio_cut_link_cancel, null)
            .setPositiveButton(R.string.audio_cut_link_cut, this::holdMicOff)
            .show();
    }

    /**
     * Sends the slot captured at construction, then closes the sheet.
     */
    private void holdMicOff(DialogInterface dialog, int which) {
        new ClubLinkSender().sendMicTo(targetUser.id, ClubManager.getInstance().getClubId(), micIndex);
        dismiss();
    }

    /**
     * Seats the target with -1 as the slot argument and closes the sheet.
     */
    private void holdOnMic() {
        ClubLinkSender linkSender = new ClubLinkSender();
        linkSender.hugUser(targetUser.id, -1, ClubManager.getInstance().getClubId());
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_roomuser_setting;
    }
}
