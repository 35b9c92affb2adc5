/*
 * Base fragment for an audio live room: it holds the current LiveModel and the room's views,
 * enters the room once the host activity is created, and ties the two gift delegates to the
 * fragment lifecycle. onResume sets each present delegate up again with a fresh GiftQueueManager
 * tagged with the live id and starts it, onPause stops it, and onDestroy destroys it and clears
 * the field. Subclasses supply the layout, the live type and the onRoomInfoUpdated hook, which
 * updateRoomInfo calls after merging new room data and publishing it to RoomManager. leaveRoom and
 * exitRoom tear down the delegates, the message timer and the room sender before the host activity
 * is finished, while handleChatMessage filters incoming public messages and routes them to the
 * chat container or the EventBus.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.message.GiftQueueManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomChatContainerView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomChatView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomLinkUsersView;
import com.quavatro.cyvozo.business.audio.share.QqShareHandler;
import com.quavatro.cyvozo.business.audio.share.QZoneShareCallback;
import com.quavatro.cyvozo.business.audio.share.WechatShareCallback;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.chatter.PublicMessageWrapper;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.event.UserInfo;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.LiveStateManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class AudioLiveRoomBaseFragment extends CyvoZoBaseFragment implements View.OnClickListener, RoomMsgTimerManager.RoomTimerListener {

    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    /**
     * A WeakHandler, so pending messages do not keep this fragment reachable.
     */
    public Handler handler;
    protected UserModel creator;
    public LiveModel liveModel;
    protected QqShareHandler shareController;

    protected CommercialDelegate commercialDelegate;

    protected CommercialDelegate fullScreenCommercialDelegate;
    protected ViewGroup roomView;

    protected GiftWallView giftWallDelegate;
    protected WechatShareCallback shareDelegate;
    /**
     * Reset to 0 by enterRoom and then overwritten by the count carried in type-33 messages whose
     * msgFrom is "share".
     */
    protected int shareCount;

    protected CyvoZoBaseActivity activity;
    protected String imageUrl;
    protected AudioRoomLinkUsersView linkUsersView;
    protected View rootView;
    protected AudioRoomChatContainerView chatContainerView;
    /**
     * Created once in the constructor; updateRoomInfo keeps its creator in step with the current
     * room's creator.
     */
    protected RoomUsersView.RoomUsersModel roomUsersHolder;
    protected RoomUsersView roomUsersView;
    protected AudioRoomBaseOperView operView;

    protected AudioRoomChatView chatView;
    private View loadingLayout;
    protected QZoneShareCallback shareManager;
    protected int viewerCount;

    /**
     * Hook with no default behaviour, called as the last step of leaveRoom.
     */
    public void onLiveEnd() {

    }

    /**
     * imageUrl starts empty, so updateRoomInfo keeps each incoming image until a non-empty
     * imageUrl is set.
     */
    public AudioLiveRoomBaseFragment() {
        super();
        this.shareDelegate = null;
        this.shareController = null;
        this.shareManager = null;
        this.liveModel = null;
        this.creator = null;
        this.roomUsersHolder = new RoomUsersView.RoomUsersModel();
        this.imageUrl = "";
        this.handler = new WeakHandler(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AudioRoomBaseActivity, otherwise this cast throws a
        // ClassCastException; the share helpers are built here because they take the fragment
        // itself.
        initActivityAndHelpers((AudioRoomBaseActivity) this.getActivity());
    }

    private void initActivityAndHelpers(AudioRoomBaseActivity ac) {
        this.activity = ac;
        this.shareDelegate = new WechatShareCallback(this);
        this.shareController = new QqShareHandler(this);
        this.shareManager = new QZoneShareCallback(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against the container; the fragment framework attaches the returned view.
        this.rootView = inflater.inflate(this.getLayoutId(), null);
        return this.rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A LiveParcelableParam stored under "live_info" replaces liveModel; without one, any
        // liveModel assigned before this point is kept.
        if (savedInstanceState != null) {
            LiveParcelableParam param = savedInstanceState.getParcelable("live_info");
            if (param != null) {
                this.liveModel = param.toLiveModel();
            }
        }
        // The room is entered only when a model exists, using the source name and source uid held
        // by RoomManager.
        if (liveModel != null) {
            this.enterRoom(this.liveModel, RoomManager.ins().from.getSourceName(), RoomManager.ins().fromUid);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters: the room is marked as entered and the share count reset before the views are
     * built, and hideLoading needs the loadingLayout that initViews looks up.
     */
    protected void enterRoom(LiveModel liveModel, String from, int fromUid) {
        this.liveModel = liveModel;
        this.markInRoom();
        this.shareCount = 0;
        if (Network.is2GNetwork(NetworkConfig.networkType)) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_net_2g));
        }

        // An OutOfMemoryError while building views is caught and printed, and entering stops there
        // without hiding the loading layout.
        try {
            this.initViews();
            this.hideLoading();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return;
        }
    }

    protected void markInRoom() {
        RoomManager.ins().setInRoom();
    }

    /**
     * Both loading methods need initViews to have assigned loadingLayout first.
     */
    public void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    protected abstract void onRoomInfoUpdated(LiveModel liveModel);

    /**
     * Does nothing while the fragment is detached; the room view gets this fragment as click
     * listener and keeps the screen on while it is shown.
     */
    protected void initViews() {
        if (this.getActivity() == null) {
            return;
        }
        ViewGroup roomView = this.rootView.findViewById(R.id.room_view);
        this.roomView = roomView;
        // Stays null if the layout lacks this id, in which case the lifecycle methods skip the
        // full-screen delegate.
        this.fullScreenCommercialDelegate = this.rootView.findViewById(R.id.full_screen_commercial_delegate);
        if (roomView != null) {
            roomView.setDrawingCacheEnabled(true);
            roomView.setOnClickListener(this);
            roomView.setKeepScreenOn(true);
        }
        this.loadingLayout = this.rootView.findViewById(R.id.loading_layout);
    }

    /**
     * For each present delegate, a known liveModel triggers a fresh setup with its own queue
     * tagged by the live id, and start runs whether or not a model is known.
     */
    public void onResume() {
        super.onResume();
        if (fullScreenCommercialDelegate != null) {
            if (liveModel != null) {
                GiftQueueManager giftQueueManager = new GiftQueueManager();
                giftQueueManager.setTag(liveModel.id);
                CommercialDelegate del = this.createFullScreenDelegate(giftQueueManager, liveModel);
                if (del != null) {
                    del.resume();
                }
            }
            this.fullScreenCommercialDelegate.start();
        }
        if (this.commercialDelegate != null) {
            if (this.liveModel != null) {
                GiftQueueManager giftQueueManager = new GiftQueueManager();
                giftQueueManager.setTag(this.liveModel.id);
                CommercialDelegate del = this.createCommercialDelegate(giftQueueManager, this.liveModel);
                if (del != null) {
                    del.resume();
                }
            }
            this.commercialDelegate.start();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.fullScreenCommercialDelegate != null) {
            this.fullScreenCommercialDelegate.stop();
        }
        if (this.commercialDelegate != null) {
            this.commercialDelegate.stop();
        }
    }

    /**
     * Ignores a null user or a detached fragment; when no room is known the dialog gets an empty
     * live type.
     */
    private void showUserInfo(UserModel user, boolean mute) {
        if (user == null) {
            return;
        }
        if (this.getActivity() == null) {
            return;
        }
        String live_type = "";
        if (liveModel != null) {
            live_type = liveModel.live_type;
        }
        RoomUserInfoDialog.Companion.show(this.getActivity(), user, live_type);
    }


    /**
     * Delegates are destroyed and then nulled, so later calls to onResume, onPause or
     * releaseDelegates skip them.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.fullScreenCommercialDelegate != null) {
            this.fullScreenCommercialDelegate.destroy();
        }
        this.fullScreenCommercialDelegate = null;
        if (this.commercialDelegate != null) {
            this.commercialDelegate.destroy();
        }
        this.commercialDelegate = null;
        RoomMsgTimerManager.getInstance().release();
        if (this.giftWallDelegate != null) {
            this.giftWallDelegate.notifyChanged();
        }

        this.giftWallDelegate = null;
        if (this.linkUsersView != null) {
            this.linkUsersView.setLiveModel(null);
            this.linkUsersView.setUnionContainerListener(null);
        }

        this.linkUsersView = null;
        // updateChatContainer reads liveModel.live_type, so liveModel must be set whenever
        // chatContainerView is.
        this.updateChatContainer();
    }

    /**
     * The keyboard is hidden with the room view's window token before the room is left and the
     * activity finished.
     */
    public void exitRoom() {
        if (this.roomView != null) {
            hideSoftInput(activity, this.roomView.getWindowToken());
        }
        this.leaveRoom();
        this.finishActivity();
    }

    /**
     * Releases room state in a fixed order: delegates and the message timer, gift wall refresh,
     * chat container, room message sender, the global in-room flag, and finally the onLiveEnd
     * hook.
     */
    public void leaveRoom() {
        this.clearRoomResources();
        if (this.giftWallDelegate != null) {
            this.giftWallDelegate.notifyChanged();
        }
        this.updateChatContainer();
        RoomMessageSender.releaseRoom();
        LiveStateManager.getInstance().setInRoom(false);
        this.onLiveEnd();
    }

    protected void updateChatContainer() {
        if (this.chatContainerView != null) {
            // TextUtils.equals returns false for a null live_type, so the chatter stays hidden
            // unless the type is exactly "public".
            this.chatContainerView.setChatterVisible(TextUtils.equals(liveModel.live_type, "public"));
        }
    }

    protected void clearRoomResources() {
        this.releaseDelegates();
        RoomMsgTimerManager.getInstance().release();
    }

    protected void onRoomPrepare() {
    }

    protected void onRoomReleased() {
    }

    /**
     * Skipped when there is no activity or it is already finishing.
     */
    private void finishActivity() {
        if (this.activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            this.activity.finish();
        }
    }

    /**
     * When gifts are forbidden only a toast is shown; otherwise operView and giftWallDelegate must
     * be non-null, and the chat container is made INVISIBLE so it keeps its layout space.
     */
    protected void showGiftPanel() {
        boolean isForbidGift = RoomManager.ins().isForbidGift;
        if (isForbidGift) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_forbidgift));
            return;
        }
        this.operView.onInitChat();
        if (this.chatContainerView != null) {
            this.chatContainerView.setVisibility(View.INVISIBLE);
        }
        this.giftWallDelegate.show();
    }

    protected void refreshGiftWall() {
        if (this.giftWallDelegate != null) {
            this.giftWallDelegate.setLoading(true);
        }
    }

    protected boolean isGiftWallShowing() {
        // False when there is no gift wall.
        return this.giftWallDelegate == null ? false : this.giftWallDelegate.isShowing();
    }

    /**
     * A null model is ignored; isLock and isFavorite are carried over from the previous model
     * before it is replaced and published to RoomManager along with the creator.
     */
    protected void updateRoomInfo(LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }
        if (this.liveModel != null) {
            liveModel.isLock = this.liveModel.isLock;
            liveModel.isFavorite = this.liveModel.isFavorite;
        }
        this.liveModel = liveModel;
        this.creator = liveModel.creator;
        this.roomUsersHolder.creator = this.creator;
        RoomManager.ins().currentLive = this.liveModel;
        RoomManager.ins().creator = this.creator;
        RoomManager.ins().roominfoGetted = true;
        // The stored imageUrl wins only when both it and the incoming image are non-empty: with
        // imageUrl "a.jpg" and image "b.jpg" the image becomes "a.jpg", while an empty incoming
        // image stays empty.
        if (!TextUtils.isEmpty(this.imageUrl) && !TextUtils.isEmpty(liveModel.image)) {
            this.liveModel.image = this.imageUrl;
        }

        this.onRoomInfoUpdated(this.liveModel);
    }

    /**
     * Without a link users view the height is half the screen minus 80dp; for example, a 1920px
     * screen at 3x density gives 960 - 240 = 720px, and a ratio below 0.53 adds 20dp for 780px.
     */
    protected int computeChatHeight() {
        int chatHeight;
        if (this.linkUsersView == null) {
            chatHeight = ScreenUtil.getScreenHeight(this.activity) / 2 - DensityUtil.dp2px(this.activity, 80.0F);
        } else {
            chatHeight = this.linkUsersView.getChatMaxHeight();
        }

        // Extra room on tall, narrow screens
        if (ScreenUtil.getAspectRatio(this.getActivity()) < 0.53D) {
            chatHeight += DensityUtil.dp2px(this.getContext(), 20.0F);
        }

        return chatHeight;
    }

    /**
     * Null messages are dropped; a message reaching the end goes to the chat container, or
     * otherwise onto the EventBus unless a floating view is showing, in which case it is dropped.
     */
    protected void handleChatMessage(PublicMessage chatMsg) {
        if (chatMsg == null) {
            return;
        }
        if (chatMsg.type == 33 && !StringUtils.isEmpty(chatMsg.msgFrom) && "share".equals(chatMsg.msgFrom)) {
            this.shareCount = chatMsg.mMsgFromShareCount;
        }

        // Type-15 messages are dropped while the room users view needs a refresh.
        if (chatMsg.type == 15) {
            if (this.roomUsersView != null && this.roomUsersView.isNeedRefresh()) {
                return;
            }
            // Skip when the creator is already followed
            if (this.liveModel != null && this.liveModel.creator != null && FollowManager.getInstance().isFollowing(this.liveModel.creator.id)) {
                return;
            }
        }

        if (this.chatContainerView != null) {
            this.chatContainerView.showPublicMessage(chatMsg);
        } else if (!FloatingViewManager.getInstance().isFloatingShowing()) {
            EventBus.getDefault().post(new PublicMessageWrapper(chatMsg));
        }
    }

    /**
     * Delivered on the main thread by EventBus's onEventMainThread naming; a logged-out user is
     * sent to login with the "LIVE_ROOM" source instead of seeing the user dialog.
     */
    public void onEventMainThread(UserInfo info) {
        if (info == null) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(this.getContext(), "LIVE_ROOM");
        } else {
            this.showUserInfo(info.user, info.muted);
        }
    }

    /**
     * RoomTimerListener tick with no behaviour in this class.
     */
    @Override
    public void onTick() {
    }

    protected abstract String getLiveType();

    /**
     * Unlike onResume, both delegates are set up with one shared queue tagged by the live id,
     * after the online user count is cleared.
     */
    protected void refreshCommercial(LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }

        if (this.roomUsersView != null) {
            this.roomUsersView.clearOnlineUsersNum();
        }

        GiftQueueManager giftQueueManager = new GiftQueueManager();
        giftQueueManager.setTag(liveModel.id);
        CommercialDelegate tempCommercialDelegate = this.createCommercialDelegate(giftQueueManager, liveModel);
        if (tempCommercialDelegate != null) {
            tempCommercialDelegate.resume();
        }
        CommercialDelegate tempCommercialFullScreenDelegate = this.createFullScreenDelegate(giftQueueManager, liveModel);
        if (tempCommercialFullScreenDelegate != null) {
            tempCommercialFullScreenDelegate.resume();
        }

    }

    /**
     * Destroys the delegates but, unlike onDestroy, leaves both fields set.
     */
    private void releaseDelegates() {
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.destroy();
        }

        if (commercialDelegate != null) {
            commercialDelegate.destroy();
        }
    }

    /**
     * Returns null when the layout has no full-screen delegate; otherwise liveModel must be
     * non-null, and the delegate is bound to the live id, creator and current user with the
     * default bottom panel.
     */
    protected CommercialDelegate createFullScreenDelegate(GiftQueueManager giftQueueManager, LiveModel liveModel) {
        if (this.fullScreenCommercialDelegate == null) {
            return null;
        } else {
            return this.fullScreenCommercialDelegate
                    .setup(
                            giftQueueManager,
                            liveModel.id,
                            liveModel.creator,
                            UserManager.getInstance().getUser(),
                            ContinueGiftPresenter.SINGLE_TAG
                    ).addBottomPanelDefault();
        }
    }

    /**
     * Same binding as the full-screen delegate, but with a top panel at margin 4 and a bottom
     * panel offset by -80dp.
     */
    protected CommercialDelegate createCommercialDelegate(GiftQueueManager giftQueueManager, LiveModel liveModel) {
        if (commercialDelegate == null) {
            return null;
        } else {
            return this.commercialDelegate
                    .setup(giftQueueManager,
                            liveModel.id,
                            liveModel.creator,
                            UserManager.getInstance().getUser(),
                            ContinueGiftPresenter.SINGLE_TAG
                    ).addTopPanel()
                    .setTopPanelMargin(4)
                    .addBottomPanel(DensityUtil.dp2px(GlobalContext.getContext(), -80.0F));
        }
    }

    protected abstract int getLayoutId();

    // Only handles messages while the fragment is still reachable
    static class WeakHandler extends Handler {
        /**
         * Held weakly so the fragment can be collected while messages are still queued.
         */
        private WeakReference<AudioLiveRoomBaseFragment> activityRef;

        WeakHandler(AudioLiveRoomBaseFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                super.handleMessage(msg);
            }

        }
    }
}
