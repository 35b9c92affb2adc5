/*
 * Drives the top bar of a room screen: setLiveModel fills in the name, show id, tag, lock icon and
 * either the follow button or the mode-switch button. setRoomInfo stores the room id and key, then
 * starts two requests, one for the hall grade icon and one for the online count. While the view is
 * attached, the count also follows OnlineUserNumStore. The network result and the store updates
 * both end in setOnlineUsersNum, which formats and shows the text. The caller must supply the
 * shared RoomUsersModel through setRoomUsersModel. Taps on the name, the grade icon and the count
 * open the information dialog or the crowd dialog for the stored room id.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubRole;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.information.RoomInformationDialog;
import com.quavatro.cyvozo.business.room.information.api.RoomInformationFetcher;
import com.quavatro.cyvozo.business.room.information.entity.RoomInformationModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.onlineusernum.OnlineUserNumStore;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.view.CrowdDialog;
import com.quavatro.cyvozo.business.room.ui.state.UserListHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveOnlineUser;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.tracker.Trackers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RoomUsersView
 * 房间顶部信息view，包括房间名，ID，厅等级，在线人数，更多/返回/关注按钮
 */
public class RoomUsersView extends CustomBaseViewRelative implements View.OnClickListener {

    /**
     * 房间用户数据
     */
    public static class RoomUsersModel {
        /* 房间在线人数 */
        public int onlineNum = 0;
        /* 房间在线用户列表 */
        List<UserModel> users = new ArrayList<>();
        /* 房主信息 */
        public UserModel creator;
    }

    private TextView nameView;
    private TextView idView;
    private ImageView hallLevelView;//大厅等级
    private TextView titleTagView;
    private ImageView lockView;
    private ImageView moreView;
    private ImageView backView;
    private ImageView favoriteView;
    private ImageView changeRoomModeView;
    /**
     * 房间在线人数
     */
    private TextView onlineNumView;

    /**
     * Supplied by the caller through setRoomUsersModel and never created here. setCreatorModel
     * writes to it without a null check, so it must be set first; the other writers skip it when
     * it is null.
     */
    private RoomUsersModel roomUsersModel;
    /**
     * Last model given to setLiveModel or setRoomName. setRoomTag hides the tag while it is null,
     * and openCrowdDialog reads its show_id for tracking.
     */
    private LiveModel liveModel;
    /**
     * Set by setRoomInfo. While it is empty, the hall-grade and online-count requests are skipped
     * and the crowd dialog does not open.
     */
    private String roomId;
    private String roomKey;
    /**
     * Subscription of the current hall-grade request. It is disposed when a new request starts and
     * when the view detaches, so a late result is not delivered.
     */
    private Disposable disposable;
    /**
     * Not reassigned in this class; it is passed unchanged to CrowdDialog.
     */
    private boolean crowdEnabled = false;

    /**
     * Cleared by setCreatorModel and read through isNeedRefresh; nothing in this class sets it to
     * true.
     */
    private boolean needRefresh = false;

    /**
     * Runnable returned by OnlineUserNumStore.register. Running it removes the listener, so it is
     * held until unregisterOnlineNumListener.
     */
    private Runnable onlineNumCallback = null;

    public RoomUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomUsersView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_users;
    }

    @Override
    public void initViews() {
        nameView = findViewById(R.id.tv_name);
        hallLevelView = findViewById(R.id.ic_hall_level);
        idView = findViewById(R.id.tv_id);
        titleTagView = findViewById(R.id.title_tag);
        lockView = findViewById(R.id.iv_lock);
        moreView = findViewById(R.id.img_more);
        backView = findViewById(R.id.btn_back);
        favoriteView = findViewById(R.id.img_favorite);
        changeRoomModeView = findViewById(R.id.img_change_room_mode);

        // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll a long
        // room name.
        nameView.setSelected(true);
        nameView.setOnClickListener(this);
        hallLevelView.setOnClickListener(this);

        bindOnlineNumView();
    }

    /**
     * 绑定在线人数View
     */
    private void bindOnlineNumView() {
        // The id comes from com.wellara.chorus.R, and onClick matches this same id, so the two must
        // change together.
        onlineNumView = findViewById(com.wellara.chorus.R.id.tv_num);
        onlineNumView.setOnClickListener(this);
    }

    /**
     * 更多按钮点击事件
     *
     * @param listener
     */
    public void setMoreClick(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    /**
     * 返回按钮点击事件
     *
     * @param listener
     */
    public void setBackClick(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * 添加关注事件
     *
     * @param listener
     */
    public void setFavoriteClick(View.OnClickListener listener) {
        favoriteView.setOnClickListener(listener);

    }

    /**
     * 切换房间模式点击事件
     *
     * @param listener
     */
    public void setChangeRoomModeClick(View.OnClickListener listener) {
        // Returns without effect while the view has not been looked up yet.
        if (changeRoomModeView == null) {
            return;
        }
        changeRoomModeView.setOnClickListener(listener);
    }

    /**
     * 获取切换直播模式View
     *
     * @return
     */
    public ImageView getChangeRoomModeView() {
        // Looks the view up on first use if the field is still null, so callers get it even before
        // initViews has filled the fields.
        if (changeRoomModeView == null) {
            changeRoomModeView = findViewById(R.id.img_change_room_mode);
        }
        return changeRoomModeView;
    }

    /**
     * 获取更多按钮
     */
    public ImageView getImgMoreView() {
        if (moreView == null) {
            moreView = findViewById(R.id.img_more);
        }
        return moreView;
    }

    /**
     * 获取房间ID
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * 设置直播间信息
     *
     * @param roomId
     */
    public void setRoomInfo(String roomId, String roomKey) {
        this.roomId = roomId;
        this.roomKey = roomKey;
        // Both requests read the roomId just stored, so the fields must be assigned first; each
        // request returns early on an empty id.
        getLiveHallLevel();
        loadOnlineUsers();
    }

    /**
     * 设置主播信息
     */
    public void setCreator(UserModel creator) {
        setCreatorModel(creator, true);
    }

    /**
     * 设置主播信息
     */
    private void setCreatorModel(UserModel creator, boolean isLoadImage) {
        // A null creator leaves the previous creator in place.
        if (creator == null) {
            return;
        }
        roomUsersModel.creator = creator;
        needRefresh = false;
    }

    /**
     * <First Level Method>
     * 更新在线用户人数
     */
    protected void setOnlineUsersNum(int num) {
        if (onlineNumView == null) {
            return;
        }
        String strNum = formatOnlineNum(num);
        // Identical text means there is nothing to change, so the size, visibility and model
        // updates below are skipped.
        if (strNum.equals(onlineNumView.getText().toString())) {
            return;
        }
        // Only the capped value gets the smaller 9sp size; for example, 150000000 formats to this
        // string, while 5000 shows at 11sp.
        if (strNum.equals("在线 9999万")) {
            onlineNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            onlineNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        onlineNumView.setText(strNum);
        // formatOnlineNum always adds the prefix, so the text is never empty here and the view
        // becomes visible; only clearOnlineUsersNum hides it.
        onlineNumView.setVisibility(TextUtils.isEmpty(strNum) ? View.GONE : View.VISIBLE);
        if (roomUsersModel != null) {
            roomUsersModel.onlineNum = num;
        }
    }

    /**
     * 将数值转成对应的中文文本
     *
     * @param num 在线人数
     * @return 返回最终要显示在直播间界面上的文字，如“在线 10”
     */
    private String formatOnlineNum(int num) {
        String formatNum;
        int value = num;
        // Worked values: 0 or a negative count shows 1, 9999 stays 9999, 12345 becomes 1.23万 with
        // two decimals, 123456 rounds to 12万, and anything from 100000000 up is capped at 9999万.
        if (value <= 0) {
            formatNum = "1";
        } else if (value < 10000) {
            formatNum = value + "";
        } else if (value < 100000) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            formatNum = String.format(Locale.US, "%.2f万", 1.0f * value / 10000f);
        } else if (value < 100000000) {
            formatNum = Math.round(1.0f * value / 10000f) + "万";
        } else {
            formatNum = "9999万";
        }
        return "在线 " + formatNum;
    }

    /**
     * 清空数据
     */
    public void clearOnlineUsersNum() {
        if (onlineNumView != null) {
            // An empty text also makes openCrowdDialog refuse to open, and lets the next
            // setOnlineUsersNum pass its same-text check.
            onlineNumView.setText("");
            onlineNumView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新在线人数
     */
    private void refreshOnlineUsersNum() {
        // Reads the latest state pushed to OnlineUserNumStore; nothing is shown until a
        // UserListHolder state exists.
        UserListHolder holder = (UserListHolder) OnlineUserNumStore.getStore().getState();
        if (holder == null) {
            return;
        }
        // One is taken off a positive count, so 5 shows as 4; a count of 0 stays 0, which
        // formatOnlineNum still displays as 1.
        int total = holder.count > 0 ? holder.count - 1 : holder.count;
        setOnlineUsersNum(total);
        // The same total is written to the room model and to RoomManager's current live, so other
        // readers see the number shown here.
        if (roomUsersModel != null) {
            roomUsersModel.onlineNum = total;
        }
        if (RoomManager.ins().currentLive != null) {
            RoomManager.ins().currentLive.online_users = total;
        }
    }


    /**
     * 判断当前用户是否是创建者
     */
    protected boolean isCurrentUserCreator() {
        if (roomUsersModel != null && roomUsersModel.creator != null) {
            // Compares the creator's id with the logged-in uid; the result is false while no model
            // or creator has been set.
            return roomUsersModel.creator.id == UserManager.getInstance().getUid();
        }
        return false;
    }

    /**
     * UI Click
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Quick repeated taps within ClickUtils' fast-click check are ignored, so a double tap
        // does not open a dialog twice.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ic_hall_level || id == R.id.tv_name) {
            // The name and the grade icon share one action: the room information dialog for the
            // stored room id, told whether the current user is the creator.
            RoomInformationDialog.Companion.show(getContext(), roomId, isCurrentUserCreator());
        } else if (id == com.wellara.chorus.R.id.tv_num) {
            openCrowdDialog();
        }
    }

    /**
     * 打开在线用户Dialog
     */
    private void openCrowdDialog() {
        // Opens only when the count view exists, shows some text and a room id is known; an empty
        // count text means the count was cleared or never set.
        if (onlineNumView == null) {
            return;
        }
        if (TextUtils.isEmpty(onlineNumView.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        // The dialog goes through AudioDialogQueue rather than being shown directly, and the
        // tracking event below is sent right after queuing.
        AudioDialogQueue.enqueue(new CrowdDialog(getContext(), roomId, roomKey, crowdEnabled));
        TrackLiveOnlineUser trackLiveOnlineUser = new TrackLiveOnlineUser();
        trackLiveOnlineUser.live_id = roomId;

        // show_id stays unset in the event when no live model has been given yet.
        if (liveModel != null) {
            trackLiveOnlineUser.show_id = String.valueOf(liveModel.show_id);
        }
        Trackers.getInstance().sendTrackData(trackLiveOnlineUser);
    }

    /**
     * 设置直播间标签
     *
     * @param roomTag 直播间标签
     */
    public void setRoomTag(RoomTag roomTag) {
        // Called from setLiveModel after liveModel is stored. A null tag or model hides the tag
        // and drops any click listener on it.
        if (liveModel == null || roomTag == null) {
            titleTagView.setVisibility(GONE);
            titleTagView.setOnClickListener(null);
            return;
        }
        titleTagView.setVisibility(VISIBLE);
        titleTagView.setText(roomTag.name);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts on each attach and stops on detach, so the count follows the store only
        // while the view is in a window.
        registerOnlineNumListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending hall-grade request is disposed before the store listener is removed, so
        // neither updates the view after detach.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        unregisterOnlineNumListener();
        super.onDetachedFromWindow();
    }

    /**
     * 注册监听人数变化
     */
    public void registerOnlineNumListener() {
        // The returned Runnable undoes this registration and is kept for
        // unregisterOnlineNumListener.
        onlineNumCallback = OnlineUserNumStore.getStore().register(() -> {
            refreshOnlineUsersNum();
        });
    }

    /**
     * 取消监听人数变化
     */
    public void unregisterOnlineNumListener() {
        if (onlineNumCallback != null) {
            // Clearing the field after running it makes a second call do nothing.
            onlineNumCallback.run();
            onlineNumCallback = null;
        }
    }


    public void setRoomUsersModel(RoomUsersModel model) {
        this.roomUsersModel = model;
    }

    /**
     * 清除在线用户列表
     */
    public void clearUserList() {
        if (roomUsersModel != null && roomUsersModel.users != null) {
            // Empties the list in place, so any other holder of the same model sees it emptied
            // too.
            roomUsersModel.users.clear();
        }
    }

    // -------------------- Second Level Method --------------------

    /**
     * 设置直播间信息：名称，ID，标签，锁房，关注/切换模式按钮
     */
    public void setLiveModel(LiveModel liveModel) {
        // liveModel must not be null because it is dereferenced right away. setRoomName stores it
        // again before setRoomTag reads it.
        this.liveModel = liveModel;
        setRoomName(liveModel);
        idView.setText("ID:" + liveModel.show_id);
        setRoomTag(this.liveModel.room_tag);
        if (liveModel.isLock) {
            lockView.setVisibility(View.VISIBLE);//设置房间为锁房
        } else {
            lockView.setVisibility(View.GONE);//房间没锁
        }

        // Club mode swaps the follow button for the mode-switch button; outside club mode, the
        // follow icon reflects isFavorite.
        if (AudioClubRole.isClubMode()) {
            //俱乐部显示切换直播间模式
            favoriteView.setVisibility(View.GONE);
            int roomMode = liveModel.roomMode;
            changeRoomModeView.setVisibility(View.VISIBLE);
        } else {
            //默认显示关注
            favoriteView.setVisibility(View.VISIBLE);
            changeRoomModeView.setVisibility(View.GONE);
            if (liveModel.isFavorite) {
                //已关注
                favoriteView.setImageResource(R.drawable.room_users_favorite_checked);
            } else {
                //未关注
                favoriteView.setImageResource(R.drawable.room_users_favorite);
            }
        }
    }

    /**
     * 设置房间名称
     */
    public void setRoomName(LiveModel liveModel) {
        this.liveModel = liveModel;
        nameView.setText(liveModel.name);
    }

    public void release() {

    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    // -------------------- Third Level Method --------------------

    /**
     * 获取房间大厅等级
     */
    private void getLiveHallLevel() {
        // Any earlier request is disposed first, so only the result for the current roomId reaches
        // the grade icon.
        if (disposable != null) {
            disposable.dispose();
        }
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        disposable =
                RoomInformationFetcher.INSTANCE.fetchRoomInformation(this.roomId)
                        .subscribe(atlasRatingModel -> {
                            updateHallLevel(atlasRatingModel);
                        }, throwable -> {
                            onHallLevelError(throwable);
                        });
    }

    private void updateHallLevel(RoomInformationModel model) throws Exception {
        // A model with no revenue part hides the icon; otherwise the grade picks the drawable
        // through getHallLevelIcon.
        if (model.getRevenue() != null) {
            hallLevelView.setVisibility(VISIBLE);
            hallLevelView.setImageResource(getHallLevelIcon(model.getRevenue().getGrade()));
        } else {
            hallLevelView.setVisibility(GONE);
        }
    }

    private void onHallLevelError(Throwable throwable) throws Exception {
        // A failed request logs the message and hides the icon rather than keeping an old grade.
        AppLogger.e("获取厅等级信息失败：" + throwable.getMessage());
        hallLevelView.setVisibility(GONE);
    }

    /**
     * 加载在线用户人数
     */
    private void loadOnlineUsers() {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        // Calling subscribe() starts the request, and its result is delivered to
        // onlineUsersCallback.
        LiveNetManager.getLiveUsersNoCache(onlineUsersCallback,
                roomId, 0, 3, true).subscribe();
    }

    private int getHallLevelIcon(int level) {
        int resId = 0;
        // Grades outside 1 to 4 are clamped: 0 or below uses the level 0 icon, and 5 or above,
        // such as 7, uses the level 5 icon.
        if (level <= 0) {
            resId = R.drawable.ic_hall_title_lvl_0;
        } else if (level == 1) {
            resId = R.drawable.ic_hall_title_lvl_1;
        } else if (level == 2) {
            resId = R.drawable.ic_hall_title_lvl_2;
        } else if (level == 3) {
            resId = R.drawable.ic_hall_title_lvl_3;
        } else if (level == 4) {
            resId = R.drawable.ic_hall_title_lvl_4;
        } else {
            resId = R.drawable.ic_hall_title_lvl_5;
        }
        return resId;
    }

    // -------------------- Network Callback --------------------
    /**
     * 获取在线用户数量的回调
     */
    private final HttpCallback<ModelHttpResponse<LiveUsersResultModel>> onlineUsersCallback =
            new HttpCallback<ModelHttpResponse<LiveUsersResultModel>>() {

                @Override
                public void onSuccess(ModelHttpResponse<LiveUsersResultModel> resp) {
                    handleResult(resp);
                }

                @Override
                public void onFail(int code, String error) {
                }

                public void handleResult(ModelHttpResponse<LiveUsersResultModel> resp) {
                    // Only a result with dm_error 0 and a non-null users list updates the count,
                    // and it shows result.total rather than the size of users; onFail leaves the
                    // current text.
                    LiveUsersResultModel result = resp.getResult();
                    //设置观众总数
                    if (result != null && result.dm_error == 0 && result.users != null) {
                        setOnlineUsersNum(result.total);
                    }
                }
            };

}
