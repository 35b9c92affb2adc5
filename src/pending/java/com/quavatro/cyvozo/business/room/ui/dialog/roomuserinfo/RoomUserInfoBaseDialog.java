/*
 * Base bottom-sheet dialog that shows one user's profile card and its action buttons; subclasses
 * supply the layout id and the setup used when the card is not opened from a room. The constructor
 * inflates the layout, binds the views in initViews, registers two EventCenter listeners and
 * starts a SuperAdminManager whose callback shows or hides the super-admin entry. showUser stores
 * the model, picks the button row and paints what it already has through refreshUserInfo. It then
 * fires three requests whose callbacks replace the user, the fan count and the follow relation in
 * whatever order they return. followingState carries a relation result over a later user-info
 * reply, and onDetachedFromWindow undoes the listener registration.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubStatus;
import com.quavatro.cyvozo.business.audio.club.event.ClubQuitMicEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.manager.RoomTagManager;
import com.quavatro.cyvozo.business.room.vip.VipUtils;
import com.quavatro.cyvozo.business.room.event.RoomFollowEvent;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.dialog.UserDialogListener;
import com.quavatro.cyvozo.business.user.album.loader.AlbumLoader;
import com.quavatro.cyvozo.business.user.album.listener.AlbumListener;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.CommonUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.AdminManager;
import com.quavatro.cyvozo.mechanism.chatter.ChatterEvent;
import com.quavatro.cyvozo.mechanism.event.EventCenter;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPhotoClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.business.superadmin.manager.SuperAdminManager;
import com.quavatro.cyvozo.business.superadmin.listener.SuperAdminListener;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.HttpResult;
import com.quavatro.cyvozo.user.skill.widget.SkillCardView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * function:用户资料dialog基类.
 * 包含来自直播间还是普通的个人详情的公共区域
 */
public abstract class RoomUserInfoBaseDialog extends CustomBottomSheetDialog implements View.OnClickListener, SuperAdminListener.StatusListener {

    /**
     * Takes its text from RoomUserInfoDialog's class name, not from this base class.
     */
    private static final String TAG = RoomUserInfoDialog.class.getSimpleName();
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; all instances share it for the delayed button actions and the fan-count update.
     */
    protected static Handler handler = new Handler();
    // ---------------------私有view区域----------------------
    private TextView constellationView;// 星座
    private TextView fansView;// 粉丝
    private Button privateChatButton;
    private Button replyButton;
    private Button myHomeButton;
    private Button downMicButton;
    private ImageView vipIcon;
    private ImageView vipBg;
    private ImageView vipBgDefault;
    private View buttonsContainer;
    private View otherButtons;
    private View myButtons;
    private LinearLayout tagLayout;
    private RelativeLayout albumLayout;
    private SimpleDraweeView album1;
    private SimpleDraweeView album2;
    private SimpleDraweeView album3;
    //技能卡
    private View skillCardPanel;
    private TextView skillCardTitle;
    private SkillCardView skillCardView;
    // ---------------------child view区域-------------------------------------------------
    protected ImageView adminImage;   //管理员标签
    protected TextView superAdminView;
    protected ImageView reportImage;  //举报
    protected UserHeadView headView; // 默认view
    protected TextView nameView; // 名字-默认view
    protected ImageView genderIcon;
    protected TextView maleText;
    protected TextView femaleText;
    protected TextView genderText;// 性别文字-默认view
    protected TextView locationView;
    protected TextView descView; // 内容描述
    protected Button followButton; //关注
    protected CyvoZoBaseActivity activity;
    protected UserActionListener listener;
    protected UserDialogListener dialogListener;
    protected LiveModel liveModel;
    private TextView inkeIdView; // K遇ID
    private TextView ageViewPrivate;
    /**
     * ---------------------数据区域-----------------------------------------------------
     */
    protected UserModel user = null;
    /**
     * Defaults to "live" and is remapped from the from argument in showUser; toggleFollow passes
     * it as the last field of every follow tracking call.
     */
    protected String sourceType = "live";
    /**
     * Stays null until relationCallback succeeds; after that, handleUserInfo copies it onto each
     * freshly fetched model so a user-info reply arriving later does not overwrite the newer
     * follow state.
     */
    protected Boolean followingState = null;
    //用户相册
    public ArrayList<String> albumUrls = new ArrayList<>();
    /**
     * Dismisses this dialog unless the event's obj is this same dialog, so a sender can close
     * every other open profile card and keep its own.
     */
    private MessageListener closeIfOtherListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            if (obj != RoomUserInfoBaseDialog.this) {
                RoomUserInfoBaseDialog.this.dismiss();
            }
        }
    };
    /**
     * Dismisses on any event with its id, whatever the arguments.
     */
    private MessageListener closeListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            dismiss();
        }
    };
    /**
     * 是否是自己
     */
    protected boolean isSelf = false;
    /**
     * The raw HttpCallback is cast to the typed result inside onSuccess, so a response of another
     * type would fail at that cast.
     */
    private HttpCallback<HttpResult<UserResultModel>> userInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse httpResponse) {
            handleUserInfo((HttpResult<UserResultModel>) httpResponse);
        }

        @Override
        public void onFail(int code, String message) {
            //请求userInfo失败时，不执行其他操作
        }

        public void handleUserInfo(HttpResult<UserResultModel> result) {
            // A missing result, data or user leaves the model passed to showUser on screen.
            if (result == null || result.getData() == null || result.getData().user == null) {
                return;
            }
            final UserModel userModel = result.getData().user;
            RoomUserInfoBaseDialog.this.user = userModel;
            // Reapplies the follow state from the relation request, because the fetched model
            // carries its own isFollowing value.
            if (followingState != null) {
                RoomUserInfoBaseDialog.this.user.isFollowing = followingState;
            }
            refreshUserInfo();
            // 获取我自己用户信息之后，写入到本地
            if (isSelf) {
                UserManager.getInstance().saveUser(userModel);
            }
        }
    };
    private HttpCallback<HttpResult<UserNumrelationsModel>> relationNumCallback = new HttpCallback() {
        @Override
        public void onFail(int code, String message) {
            //do nothing
        }

        @Override
        public void onSuccess(HttpResponse result) {
            handleRelationNum((HttpResult<UserNumrelationsModel>) result);
        }

        public void handleRelationNum(HttpResult<UserNumrelationsModel> result) {
            // Reads getData() without checking result itself; only null data is skipped.
            final UserNumrelationsModel data = result.getData();
            if (data == null) {
                return;
            }
            // The fan-count text is set from a runnable posted to the shared handler rather than
            // directly inside the callback.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateFansCount(data.num_followers);
                }
            };
            handler.post(runnable);
        }
    };
    private UserService.RelationListener relationCallback = new UserService.RelationListener() {
        @Override
        public void onFail(int code, String msg) {
        }

        @Override
        public void onSuccess(UserRelationModel result) {
            // A null result, a nonzero dm_error, or a dialog with no user yet all leave the follow
            // button as it was.
            if (result == null) {
                return;
            }
            if (result.dm_error != 0) {
                return;
            }
            if (RoomUserInfoBaseDialog.this.user == null) {
                return;
            }
            // isFollowing is derived from the relation value, so the two fields on the model stay
            // consistent.
            RoomUserInfoBaseDialog.this.user.relation = result.relation;
            RoomUserInfoBaseDialog.this.user.isFollowing = CommonUtils.isFollowingRelation(
                    RoomUserInfoBaseDialog.this.user.relation);
            // Stored so that handleUserInfo can reapply it if the user-info reply lands after this
            // one.
            followingState = new Boolean(RoomUserInfoBaseDialog.this.user.isFollowing);
            CommonUtils.setFollowButtonState(RoomUserInfoBaseDialog.this.followButton,
                    RoomUserInfoBaseDialog.this.user.relation);
        }
    };
    private SuperAdminManager superAdminManager;

    /**
     * The context must be an CyvoZoBaseActivity, or the cast throws. The content view is set
     * before initViews so its lookups find the views, and initViews runs before the super admin
     * manager starts because its callback uses superAdminView.
     */
    public RoomUserInfoBaseDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        // The activity field is assigned inside the call, so every later DMGT call and isWifi
        // check uses this same activity.
        setOwnerActivity(activity = (CyvoZoBaseActivity) context);
        setContentView(LayoutInflater.from(activity).inflate(getLayoutId(), null));
        initViews();
        registerEvents();
        // 超管相关
        superAdminManager = new SuperAdminManager();
        superAdminManager.setListener(this);
        superAdminManager.start();
    }

    @Override
    public void onSuperAdminStatus(boolean isSuperAdmin) {
        // The entry shows only when the viewer is a super admin and the card is someone else's; it
        // reads user.id, so it relies on showUser having set user before the manager calls back.
        superAdminView.setVisibility(isSuperAdmin && user.id != UserManager.getInstance().getUid() ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化Views
     */
    protected void initViews() {
        // Looks the views up on the dialog's content, so the layout from getLayoutId must contain
        // every id used without a null check here.
        superAdminView = (TextView) findViewById(R.id.super_admin_mgr_user);
        superAdminView.setOnClickListener(RoomUserInfoBaseDialog.this);

        // 技能卡
        skillCardPanel = findViewById(R.id.card_panel);
        skillCardTitle = (TextView) findViewById(R.id.skill_card_title);
        skillCardView = (SkillCardView) findViewById(R.id.skill_card);
        skillCardView.setFrom("live_user");

        // The gender labels, gender icon and portrait ids come from a different R class than the
        // rest of the views.
        maleText = (TextView) findViewById(com.wellara.chorus.R.id.user_gender_male);
        femaleText = (TextView) findViewById(com.wellara.chorus.R.id.user_gender_female);

        adminImage = (ImageView) findViewById(R.id.img_admin);
        adminImage.setOnClickListener(this);
        reportImage = (ImageView) findViewById(R.id.img_report);
        reportImage.setOnClickListener(this);
        headView = (UserHeadView) findViewById(com.wellara.chorus.R.id.user_portrait);
        nameView = (TextView) findViewById(R.id.tv_username);
        genderIcon = (ImageView) findViewById(com.wellara.chorus.R.id.img_gender);
        genderText = (TextView) findViewById(R.id.txt_gender);
        ageViewPrivate = (TextView) findViewById(R.id.txt_age);
        constellationView = (TextView) findViewById(R.id.txt_constellation);
        locationView = (TextView) findViewById(R.id.txt_location);
        descView = (TextView) findViewById(R.id.txt_desc);
        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        inkeIdView = (TextView) findViewById(R.id.tv_userinfo_inke_id);
        // This id view may be absent from a subclass layout, so it is guarded here and in
        // setIdText; it is blanked until setIdText fills it.
        if (inkeIdView != null) {
            inkeIdView.setText("");
        }
        privateChatButton = (Button) findViewById(R.id.btn_private_chat);
        privateChatButton.setOnClickListener(this);
        replyButton = (Button) findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(this);
        myHomeButton = (Button) findViewById(R.id.btn_myhome);
        myHomeButton.setOnClickListener(this);
        downMicButton = (Button) findViewById(R.id.btn_dwnMic);
        downMicButton.setOnClickListener(this);
        headView.setOnClickListener(this);

        buttonsContainer = findViewById(R.id.buttons_container);
        otherButtons = findViewById(R.id.buttons_other);
        myButtons = findViewById(R.id.buttons_my);

        fansView = (TextView) findViewById(R.id.txt_fans);
        // Shows a zero count until the relation-number reply arrives.
        updateFansCount(0);
        tagLayout = (LinearLayout) findViewById(R.id.flowlayout);
        albumLayout = (RelativeLayout) findViewById(R.id.layout_album);
        albumLayout.setOnClickListener(this);
        album1 = (SimpleDraweeView) findViewById(R.id.iv_user_album_1);
        album2 = (SimpleDraweeView) findViewById(R.id.iv_user_album_2);
        album3 = (SimpleDraweeView) findViewById(R.id.iv_user_album_3);
        vipIcon = (ImageView) findViewById(R.id.iv_vip_icon);
        vipBg = (ImageView) findViewById(R.id.iv_vip_bg);
        vipBgDefault = (ImageView) findViewById(R.id.iv_vip_bg_default);

    }

    protected void registerEvents() {
        // Each id registered here has to be removed with the same id and listener in
        // unregisterEvents, which runs when the window detaches.
        EventCenter.getInstance().addListener(2088, closeListener);
        EventCenter.getInstance().addListener(3036, closeIfOtherListener);
    }

    protected void unregisterEvents() {
        EventCenter.getInstance().removeListener(2088, closeListener);
        EventCenter.getInstance().removeListener(3036, closeIfOtherListener);
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the report tag list from RoomTagManager for either a room creator or an ordinary
     * user; openReportDialog calls it, and subclasses may override it.
     */
    protected List<String> getUserTags(boolean isLiver) {
        List<String> tileList = RoomTagManager.getInstance().getTags(isLiver);
        return tileList;
    }


    /**
     * 展示用户的信息
     *
     * @param userModel
     * @param fromRoom  设置来自直播间的view
     * @param from      来源
     */
    public void showUser(final UserModel userModel, boolean fromRoom, UserDialogListener dialogListener, String from) {
        // The field is assigned before the null check, so a null model clears any earlier user and
        // the method then returns with no requests sent.
        this.user = userModel;
        // sourceType 三种：live  mlive  game
        if (StringUtils.isEmpty(from)) {
            sourceType = "live";
        } else if (from.equals("friendlive") || from.equals("mlive")) {
            sourceType = "mlive";
        } else if (from.equals("normal_live") || from.equals("live")) {
            sourceType = "live";
        } else if (from.equals("game")) {
            sourceType = "game";
        }
        if (this.user == null || userModel == null) {
            return;
        }
        isSelf = this.user.id == UserManager.getInstance().getUid();
        // On one's own card the button row appears only while the viewer is on mic in the audio
        // club; otherwise the whole row is hidden.
        if (isSelf) {
            if (AudioClubStatus.getInstance().isOnMic()) {
                showMyButtons();
            } else {
                hideButtons();
            }
        } else {
            showOtherButtons();
        }
        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Paints the model the caller passed in right away; the three requests below replace it as
        // their replies arrive.
        refreshUserInfo();
        if (fromRoom) {
            setupRoomUser(this.user);
        } else {
            setNotFromRoom(dialogListener);
        }
        // The current club id goes with the user-info request; the other two requests use only the
        // user id.
        final int clubId = AudioClubManager.getInstance().getClubId();
        // The three requests are independent and may complete in any order, which is why
        // followingState exists.
        UserInfoCtrl.getUserInfo(userInfoCallback, userModel.id, clubId).execute();
        UserInfoCtrl.getRelationNum(relationNumCallback, userModel.id).execute();
        UserInfoCtrl.getImpl().getUserRelation(relationCallback, userModel.id);
    }

    /**
     * 显示技能卡
     *
     * @param usermodel
     */
    private void updateSkillCard(UserModel usermodel) {
        // When the validator rejects the skill card data the whole panel is hidden, title
        // included.
        if (SkillCardView.Validator.isValid(usermodel.skillCardInfo)) {
            skillCardPanel.setVisibility(View.VISIBLE);
            if (isSelf) {
                skillCardTitle.setText("我的技能卡");
            } else {
                skillCardTitle.setText("Ta的技能卡");
            }
            skillCardView.bind(usermodel.skillCardInfo, 0, null);
        } else {
            skillCardPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新用户资料
     */
    private void refreshUserInfo() {
        // Reads user without a null check; both callers reach here only after confirming user is
        // set. It runs once from showUser and again after each user-info reply, so the album is
        // loaded twice per card.
        setPortrait(user, headView);
        setNameText(user.nick, user.id);
        setGender(genderIcon, user.gender);
        setDescription(user.description);
        setIdText(user);
        updateVipIcon(user.vipLevel);
        updateFollowState(followButton, user.isFollowing);
        // The verify tags are drawn into tagLayout, with the level, gender and the number 16
        // passed straight through to CommonUtils.
        CommonUtils.showVerifyTags(user.getSelectedVerifyList(), tagLayout, user.level, user.gender, 16);
        loadAlbum(user.id);
        updateSkillCard(user);
    }

    private void updateVipIcon(int vipLevel) {
        // The VIP views are optional in the layout; a missing background view skips the icon as
        // well.
        if (vipBg == null) {
            return;
        }
        vipBg.setVisibility(View.VISIBLE);
        vipBgDefault.setVisibility(View.GONE);
        // Levels 3 to 7 each get their own background; any other value, for example 0 or 8, hides
        // it and shows the default background instead.
        switch (vipLevel) {
            case 3:
                vipBg.setImageResource(R.drawable.dialog_room_user_info_vip_bg_3);
                break;
            case 4:
                vipBg.setImageResource(R.drawable.dialog_room_user_info_vip_bg_4);
                break;
            case 5:
                vipBg.setImageResource(R.drawable.dialog_room_user_info_vip_bg_5);
                break;
            case 6:
                vipBg.setImageResource(R.drawable.dialog_room_user_info_vip_bg_6);
                break;
            case 7:
                vipBg.setImageResource(R.drawable.dialog_room_user_info_vip_bg_7);
                break;
            default:
                vipBg.setVisibility(View.GONE);
                vipBgDefault.setVisibility(View.VISIBLE);
                break;
        }

        if (vipIcon == null) {
            return;
        }

        // getVipIcon returns null for levels without an icon, and that hides the icon view; it is
        // called a second time to fetch the resource.
        if (VipUtils.Helper.getVipIcon(vipLevel) != null) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(VipUtils.Helper.getVipIcon(vipLevel));
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    private void loadAlbum(int uid) {
        // Converts the loaded items into their pic URLs in the same order, then stores and shows
        // that list.
        AlbumLoader loader = new AlbumLoader(new AlbumListener() {
            @Override
            public void onAlbumLoaded(ArrayList<AlbumItem> albumList) {
                ArrayList<String> urls = new ArrayList<>();
                for (AlbumItem item : albumList) {
                    urls.add(item.pic);
                }
                albumUrls = urls;
                showAlbum(urls);
            }
        });
        loader.load(uid, false);
    }

    /**
     * 隐藏button
     */
    public void hideButtons() {
        // Hides both button groups together through their shared container.
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * 显示其他人的button
     */
    public void showOtherButtons() {
        buttonsContainer.setVisibility(View.VISIBLE);
        otherButtons.setVisibility(View.VISIBLE);
        myButtons.setVisibility(View.GONE);
    }

    /**
     * 显示自己的button
     */
    public void showMyButtons() {
        buttonsContainer.setVisibility(View.VISIBLE);
        otherButtons.setVisibility(View.GONE);
        myButtons.setVisibility(View.VISIBLE);
    }

    /**
     * 设置非来自直播间的状态
     *
     * @param dialogListener
     */
    protected abstract void setNotFromRoom(UserDialogListener dialogListener);

    @Override
    public void onClick(View v) {
        // Every listener set in initViews routes here, so adding a clickable view means adding its
        // id as a case.
        switch (v.getId()) {
            case R.id.img_admin:
                openAdminPage();
                break;
            case R.id.img_report:
                reportUser();
                break;
            case R.id.btn_private_chat:
                // The dialog closes first and the listener runs 500 ms later on the shared
                // handler, reading user at that moment.
                dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPrivateChat(user);
                        }
                    }
                }, 500);
                break;

            case R.id.btn_follow:
                toggleFollow();
                break;
            case R.id.btn_reply:
                dismiss();
                //dismiss之后稍微延迟执行回复操作
                handler.postDelayed(() -> replyToUser(), 500);
                break;
            case R.id.btn_dwnMic:
                showDownMicDialog();
                break;
            case R.id.btn_myhome:
            // The home button and the portrait both close the card and open the user's home with
            // the "room" source.
            case com.wellara.chorus.R.id.user_portrait:
                dismiss();
                DMGT.openUserHome(activity, user.id, "room");
                break;
            case R.id.layout_album://进入相册列表界面
                // The preview always opens at index 0 of the current album list, and a click
                // tracking event is sent after the page is opened.
                DMGT.openPhotoPreview(activity, albumUrls, 0, "type_preview");
                //点击率上传埋点
                TrackPhotoClick clickTrack = new TrackPhotoClick();
                clickTrack.enter = "room_uc_page";
                com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(clickTrack);
                break;
            case R.id.super_admin_mgr_user:
                // Uses the clicked view's context instead of the activity field, then closes the
                // card.
                DMGT.openSuperAdminUserManage(v.getContext(), user.id);
                this.dismiss();
                break;
            default:
        }
    }

    private void replyToUser() {
        if (listener != null) {
            listener.onReply(user);
        }
    }

    private void showDownMicDialog() {
        // The confirmation dialog is built on this dialog's context and shown, and then this card
        // is dismissed at once, so the confirmation outlives it.
        IkAlertDialog.Builder builder = new IkAlertDialog.Builder(getContext());
        builder.setTitle("提示")
                .setMessage("确定要下麦吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onConfirmDownMic(dialog, which)).show();
        this.dismiss();
    }

    /**
     * Confirming only posts a ClubQuitMicEvent on the default EventBus; the dialog and button
     * index are ignored.
     */
    private static void onConfirmDownMic(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new ClubQuitMicEvent());
    }

    private void openAdminPage() {
        DMGT.openAdminManage(activity, user);
    }

    private void reportUser() {
        // liveModel is set only by setupRoomUser or toggleFollow, so outside a room, or before
        // either has run, reporting does nothing.
        if (user == null || liveModel == null || liveModel.creator == null) {
            return;
        }
        // True when the reported user is the room creator; the flag picks the report tag list and
        // is passed on to the report dialog.
        boolean isSuperUesr = user.id == liveModel.creator.id;
        openReportDialog(activity, isSuperUesr, user.id, liveModel.id);
    }

    public void setGender(ImageView genderImageView, int gender) {
        // Only the two text labels change: gender 1 shows the male label and any other value, 0
        // included, shows the female label; the ImageView argument is not touched.
        if (gender != 1) {
            maleText.setVisibility(View.GONE);
            femaleText.setVisibility(View.VISIBLE);
        } else {
            maleText.setVisibility(View.VISIBLE);
            femaleText.setVisibility(View.GONE);
        }
    }

    private void updateFansCount(int fansCount) {
        // The count goes through CommonUtils.formatCount and is then placed into the userinfo_fans
        // string resource.
        String string = ActivityUtils.getString(R.string.userinfo_fans, CommonUtils.formatCount(fansCount, 1));
        setCountText(string, fansView);
    }

    private void setCountText(String text, TextView view) {
        // Only a 万 after position 0 is shrunk. For "1.2万", 万 sits at index 3, so the span covers 3
        // to 4 and draws that one character at 80% size.
        if (text.indexOf("万") > 0) {
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(0.8f), text.indexOf("万"), text.indexOf("万") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        } else {
            view.setText(text);
        }

    }

    protected void setupRoomUser(UserModel userModel) {
        // Sets the follow button from the relation already on the model; relationCallback may
        // later replace it.
        CommonUtils.setFollowButtonState(followButton, userModel.relation);
        // Caches the current live so reportUser and openReportDialog can use its creator and id.
        liveModel = RoomManager.ins().currentLive;
        UserModel liveCreator = null;
        if (liveModel != null) {
            liveCreator = liveModel.creator;
        }
        reportImage.setVisibility(userModel.id == UserManager.getInstance().getUid() ? View.GONE : View.VISIBLE);
        // Checks run in order: own card hides the admin button; a viewer who created the room sees
        // it for anyone else; the creator's own card hides it; a room admin sees it; everyone else
        // does not. An admin viewing the creator therefore gets no button, because the creator
        // check comes first.
        if (userModel.id == UserManager.getInstance().getUid()) {
            adminImage.setVisibility(View.GONE);
        } else if (liveCreator != null && (liveCreator.id == UserManager.getInstance().getUid())
                && (liveCreator.id != userModel.id)) {
            // 如果自己是直播间创建者并且对方不是自己
            adminImage.setVisibility(View.VISIBLE);
        } else if (liveCreator != null && liveCreator.id == userModel.id) {
            adminImage.setVisibility(View.GONE);
        } else if (AdminManager.getInstance().isAdmin()) {
            adminImage.setVisibility(View.VISIBLE);
        } else {
            // 普通观众没有此功能
            adminImage.setVisibility(View.GONE);
        }
    }

    protected void setPortrait(UserModel user, UserHeadView headView) {
        // Does nothing when either the model or the head view is null.
        if (user != null && headView != null) {
            headView.setData(user.getPortrait(), user.head_frame_url, user.head_frame_dy_url);
        }
    }

    protected void showAlbum(ArrayList<String> urls) {
        // INVISIBLE keeps the row's space when there are no photos. With one URL all three slots
        // show that photo at 53, 43 and 33; with two, the third slot repeats the first; with more
        // than three, only the first three appear.
        if (urls.size() == 0) {
            albumLayout.setVisibility(View.INVISIBLE);
            return;
        }
        albumLayout.setVisibility(View.VISIBLE);
        int urlNum = urls.size();
        switch (urlNum) {
            case 1:
                ImageLoader.loadImage(urls.get(0), album1, 0, 53, 53);
                ImageLoader.loadImage(urls.get(0), album2, 0, 43, 43);
                ImageLoader.loadImage(urls.get(0), album3, 0, 33, 33);
                break;
            case 2:
                ImageLoader.loadImage(urls.get(0), album1, 0, 53, 53);
                ImageLoader.loadImage(urls.get(1), album2, 0, 43, 43);
                ImageLoader.loadImage(urls.get(0), album3, 0, 33, 33);
                break;
            default:
                ImageLoader.loadImage(urls.get(0), album1, 0, 53, 53);
                ImageLoader.loadImage(urls.get(1), album2, 0, 43, 43);
                ImageLoader.loadImage(urls.get(2), album3, 0, 33, 33);
        }
    }

    private void setNameText(String name, int uid) {
        // The nick and uid are combined by CommonUtils.formatName.
        nameView.setText(CommonUtils.formatName(name, uid));
    }

    private void setIdText(UserModel user) {
        // Any exception while building the id text is printed and the view keeps its previous
        // text.
        try {
            if (inkeIdView == null) {
                return;
            }
            String id;
            String good_id = user.good_id;
            // A non-empty good_id is shown instead of the numeric id; otherwise the id is turned
            // into a string, for example 1234 becomes "1234".
            if (TextUtils.isEmpty(good_id)) {
                id = user.id + "";
            } else {
                id = good_id;
            }
            inkeIdView.setText("K遇号:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDescription(String des) {
        boolean isNull = TextUtils.isEmpty(des);
        // A description that is exactly one space counts as empty and gets the default text; two
        // spaces are shown as they are.
        boolean isEmpty = (des != null && des.length() == 1 && des.equals(" "));
        if (isNull || isEmpty) {
            descView.setText(ActivityUtils.getString(R.string.userhome_description_default));
        } else {
            descView.setText(des);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the EventCenter listeners and clears the super-admin callback so neither reaches
        // this dialog's views after it leaves the window.
        unregisterEvents();
        //超管状态回调
        if (superAdminManager != null) {
            superAdminManager.setListener(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 打开用户举报对话框
     *
     * @param activity
     * @param isSuperUser
     * @param targetId
     * @param targetSn
     */
    protected void openReportDialog(Activity activity, boolean isSuperUser, int targetId, String targetSn) {
        // Closing the report dialog also closes this card; the tag list comes from getUserTags
        // with the same creator flag.
        DMGT.showReportDialog(activity, isSuperUser, targetId, targetSn, getUserTags(isSuperUser), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RoomUserInfoBaseDialog.this.dismiss();
            }
        }, "room");
    }

    protected void toggleFollow() {
        // Returns early when the viewer is not logged in, as reported by checkLogin.
        if (!UserManager.getInstance().checkLogin(getContext())) {
            return;
        }
        if (user == null) {
            return;
        }
        // The current isFollowing value picks the branch, so a stale value sends the opposite
        // request from the one the button shows.
        if (user.isFollowing) {
            UserInfoCtrl.getImpl().unfollowUser(user, new UserService.FollowListener() {
                @Override
                public void onStart() {
                    // The button stays disabled from the request start until a status or failure
                    // callback enables it again.
                    followButton.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean following) {
                    // The local state is cleared only when the server reports not following; a
                    // status of true leaves it as it was.
                    if (!following) {
                        RoomUserInfoBaseDialog.this.user.isFollowing = false;
                        updateFollowState(followButton, RoomUserInfoBaseDialog.this.user.isFollowing);
                    }
                    followButton.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtil.show(ActivityUtils.getString(R.string.unfollow_fail));
                    followButton.setEnabled(true);
                }
            });
            // Tracking runs right after the unfollow request is issued, without waiting for the
            // result, and only when the current live has a creator.
            liveModel = RoomManager.ins().currentLive;
            UserModel creator = null;// 主播信息
            if (liveModel != null) {
                creator = liveModel.creator;
            }
            // subject is 2 on Wi-Fi and 1 otherwise; the creator's own card is tracked as "liver"
            // with the creator id and any other card as "user", both with action "2".
            if (creator != null && user != null && CommonUtils.isWifi(activity)) {
                int subject = 2;
                String fromLive = liveModel != null ? liveModel.id : " ";
                if (creator.id == user.id) {
                    LegacyTrackers.sendFollowAction(creator.id, RoomManager.ins().from.getFrom(), "2",
                            fromLive, subject + "", "liver", "2", sourceType);
                } else {
                    LegacyTrackers.sendFollowAction(user.id, RoomManager.ins().from.getFrom(), "2",
                            fromLive, subject + "", "user", "2", sourceType);
                }
            } else if (creator != null && user != null) {
                int subject = 1;
                String fromLive = liveModel != null ? liveModel.id : " ";
                if (creator.id == user.id) {
                    LegacyTrackers.sendFollowAction(creator.id, RoomManager.ins().from.getFrom(), "2",
                            fromLive, subject + "", "liver", "2", sourceType);
                } else {
                    LegacyTrackers.sendFollowAction(user.id, RoomManager.ins().from.getFrom(), "2",
                            fromLive, subject + "", "user", "2", sourceType);
                }
            }
        } else {
            UserModel creator = null;// 主播信息
            // Follow tracking needs login info and runs before the request; with no live or
            // creator it takes the "user" path with the user's id and action "1".
            if (UserManager.getInstance().getLoginInfo() != null) {
                liveModel = RoomManager.ins().currentLive;
                if (liveModel != null) {
                    creator = liveModel.creator;
                }
                // Same Wi-Fi rule as the unfollow branch: 2 on Wi-Fi, 1 otherwise.
                int subject = CommonUtils.isWifi(activity) ? 2 : 1;
                if (creator != null && creator.id == user.id) {
                    String fromLive = liveModel != null ? liveModel.id : " ";
                    LegacyTrackers.sendFollowAction(creator.id, RoomManager.ins().from.getFrom(), "1",
                            fromLive, subject + "", "liver", "2", sourceType);
                } else {
                    String fromLive = liveModel != null ? liveModel.id : " ";
                    int creatorId = user == null ? 0 : user.id;
                    LegacyTrackers.sendFollowAction(creatorId, RoomManager.ins().from.getFrom(), "1",
                            fromLive, subject + "", "user", "2", sourceType);
                }
            }
            UserInfoCtrl.followUser(user, new UserService.FollowListener() {
                @Override
                public void onStart() {
                    followButton.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean following) {
                    // Both events are posted whatever the outcome; when following is true,
                    // updateFollowState has already posted the same pair, so each arrives twice.
                    if (following) {
                        RoomUserInfoBaseDialog.this.user.isFollowing = true;
                        updateFollowState(followButton, RoomUserInfoBaseDialog.this.user.isFollowing);
                    }
                    followButton.setEnabled(true);
                    EventBus.getDefault().post(new RoomFollowEvent());
                    EventBus.getDefault().post(new ChatterEvent(false));
                }

                @Override
                public void onFail() {
                    ToastUtil.show(ActivityUtils.getString(R.string.follow_fail));
                    followButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * 关注/取关成功
     *
     * @param button
     * @param isFollow
     */
    private void updateFollowState(TextView button, boolean isFollow) {
        // Recomputes the relation from the new follow flag, redraws the button, notifies
        // dialogListener when one is set, and posts the follow events only for a follow.
        if (user == null) {
            return;
        }
        user.relation = CommonUtils.updateRelation(button, user.relation, isFollow);
        CommonUtils.setFollowButtonState(button, user.relation);
        if (dialogListener != null) {
            dialogListener.onFollowChanged(isFollow);
        }
        if (isFollow) {
            EventBus.getDefault().post(new RoomFollowEvent());
            EventBus.getDefault().post(new ChatterEvent(false));
        }
    }

    @Override
    public void show() {
        // A failure inside super.show() is logged and swallowed, and the showing flag below is
        // still set.
        try {
            super.show();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        // The showing flag is set only while inside a room; dismiss clears it under the same
        // condition.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoState.getInstance().setShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoState.getInstance().setShowing(false);
        }
    }

    /**
     * Called from the base constructor before any subclass field is initialised, so the result
     * must not depend on subclass fields.
     */
    protected abstract int getLayoutId();

    /**
     * Implemented by the host; its calls arrive 500 ms after the card is dismissed, with the user
     * shown at that moment.
     */
    public interface UserActionListener {
        void onReply(UserModel user);

        void onPrivateChat(UserModel user);
    }
}
