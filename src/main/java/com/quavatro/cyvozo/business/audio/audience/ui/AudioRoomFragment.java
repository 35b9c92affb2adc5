/*
 * Runs the audience screen of an audio room: it builds the room's views in stages, checks and
 * sends gifts, opens the chat input, emoji wall and panels, and shows PK rank and result views.
 * enterRoom starts the flow. For club rooms initLinkAndEmoji first sets up the link manager, the
 * ClubLinkPresenter and the EmojiManager. prepareUiLoader then queues seven start-up steps, and a
 * main-looper idle handler runs them one at a time. The fifth step calls observeKeyboardLayout,
 * which sets uiReady; clicks, isRoomVisible and applyPkRank do nothing useful until then. A
 * horizontal drag on the root view slides scrollView to reveal a side screen, reported through
 * sideOpen, AudioRoomActivity.isForceEnter and FlagHolder events. EventBus onEventMainThread
 * overloads handle room, lock, favorite, playlist and PK events, and leaveRoom and onDestroy
 * release the managers that entering created.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleza.android.wallet.WalletManager;
import com.galleza.android.wallet.entity.FirstRechargeResult;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.galleza.common.ui.dialog.IkBottomSheetDialog;
import com.galleza.common.ui.dialog.IkPasswordInputDialog;
import com.huawei.android.hms.agent.common.ThreadUtil;
import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallPresenterApi;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.cyvozo.gift.giftwall.track.GiftWallEnterSource;
import com.cyvozo.gift.message.GiftQueueManager;
import com.cyvozo.gift.spine.SpineGiftContainer;
import com.cyvozo.gift.spine.SpineGiftView;
import com.quavatro.cyvozo.EmojiManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.AudioLinkStore;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.BindPhoneDialog;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.MultiAnnouncementDialog;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.RoomTagOptionDialog;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomChatContainerView;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioRoomWithBottomView;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudioSoundConsoleView;
import com.quavatro.cyvozo.business.audio.audience.ui.view.ClubSendGiftSelectView;
import com.quavatro.cyvozo.business.audio.audience.ui.view.ContinueGiftEffectView;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.base.ui.AudioLinkUsersListener;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomLinkUsersView;
import com.quavatro.cyvozo.business.audio.campaign.CampaignPanelView;
import com.quavatro.cyvozo.business.audio.campaign.CampaignUrlHandler;
import com.quavatro.cyvozo.business.audio.campaign.RoomBannerView;
import com.quavatro.cyvozo.business.audio.club.AudioClubState;
import com.quavatro.cyvozo.business.audio.club.ClubLinkManager;
import com.quavatro.cyvozo.business.audio.club.ClubLinkPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubLiveDataHolder;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.ClubView;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.event.ClubMicStateEvent;
import com.quavatro.cyvozo.business.audio.club.event.RedPacketInfoEvent;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.link.LinkSender;
import com.quavatro.cyvozo.business.audio.event.AudioEventHolder;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.audio.event.LiveInfoEvent;
import com.quavatro.cyvozo.business.audio.event.LiveModelEvent;
import com.quavatro.cyvozo.business.audio.event.LockRoomRequestEvent;
import com.quavatro.cyvozo.business.audio.event.RoomActionEvent;
import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteGetState;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteSetState;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.playlist.controller.PlaylistController;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistEmptyEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistIndexEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistNoopEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistStateEvent;
import com.quavatro.cyvozo.business.audio.playlist.ui.AudioRoomPlaylistDialog;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.audio.slideview.RoomFlowDispatchSwitchApi;
import com.quavatro.cyvozo.business.audio.slideview.model.entity.RoomFlowDispatchSwitchModel;
import com.quavatro.cyvozo.business.audio.union.seat.UnionSeatEventListener;
import com.quavatro.cyvozo.business.audio.util.AudioDirUtil;
import com.quavatro.cyvozo.business.game.bubble.container.BubbleContainerProvider;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubblePresenter;
import com.quavatro.cyvozo.business.game.bubble.ui.BubbleEntryView;
import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.MxManager;
import com.quavatro.cyvozo.business.room.RoomManagerStore;
import com.quavatro.cyvozo.business.room.RoomTrackReporter;
import com.quavatro.cyvozo.business.room.SlipManager;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.dispatcher.Dispatcher;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.event.EmptyModel;
import com.quavatro.cyvozo.business.room.event.RoomBgData;
import com.quavatro.cyvozo.business.room.event.RoomTagEvent;
import com.quavatro.cyvozo.business.room.model.info.RoomInfo;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkListener;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankEmptyHolder;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankHolder;
import com.quavatro.cyvozo.business.room.pk.model.AudioRoomPkNetManager;
import com.quavatro.cyvozo.business.room.pk.model.entity.PkResultModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkEnterAnimView;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkFirstKillTipView;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkNewView;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkResultDialog;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkTipPopView;
import com.quavatro.cyvozo.business.room.redpacket.send.PrepareSendRedPacketDialog;
import com.quavatro.cyvozo.business.room.redpacket.view.RedPacketNoticeView;
import com.quavatro.cyvozo.business.room.ui.GamePropertyEditDialog;
import com.quavatro.cyvozo.business.room.ui.GamePropertyHelper;
import com.quavatro.cyvozo.business.room.ui.PropertyFlag;
import com.quavatro.cyvozo.business.room.ui.event.ExitRoomEvent;
import com.quavatro.cyvozo.business.room.ui.state.FlagHolder;
import com.quavatro.cyvozo.business.room.ui.event.OpenGiftPanelEvent;
import com.quavatro.cyvozo.business.room.ui.tip.GameRoomChangeTipPopView;
import com.quavatro.cyvozo.business.room.ui.tip.GameRoomSelectTipPopView;
import com.quavatro.cyvozo.business.room.ui.view.RoomMxPopView;
import com.quavatro.cyvozo.business.room.ui.view.RoomNoticeView;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.business.room.welcome.ui.RoomWelcomeEnterDialog;
import com.quavatro.cyvozo.business.superadmin.callback.SuperAdminCallbacks;
import com.quavatro.cyvozo.business.superadmin.presenter.SuperAdminPresenter;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.business.user.account.ui.view.UserGiftContributorThreeView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.event.EmojiMsgEvent;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.chatter.ChatterSizeRatio;
import com.quavatro.cyvozo.mechanism.chatter.DimenUtil;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.helper.AssetCopier;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.log.LiveTracker;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.route.ActionManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBubbleClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFirstPayClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionVipIcon;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAdvClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusic;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMeetKIntroduceClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioMixerChange;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSendRedPacketClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackVipUpgradeReminderClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.render.EmojiEntity;
import com.quavatro.cyvozo.room.msg.presenter.RoomMsgPopPresenter;
import com.quavatro.cyvozo.room.msg.presenter.contract.RoomMsgHost;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;
import com.quavatro.cyvozo.room.notice.dialog.RoomAnnouncementDialog;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.view.FloatingViewManager;
import com.quavatro.cyvozo.wall.EmojiWallControl;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AudioRoomFragment extends AudioRoomBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, GiftWallPresenterApi, AudioLinkUsersListener, ClubView, BubbleContainerProvider, RoomPkListener, GamePropertyEditDialog.SubmitCallback, SuperAdminCallbacks.SuperAdminCallback, RoomMsgHost {
    /**
     * Scrolled sideways by the gesture code to reveal the side screen; its scrollX is zero or
     * negative, and openSideScreen moves it to minus the screen width.
     */
    private View scrollView;
    /**
     * Receives every touch that reaches the root view; its GestureListener records where a drag
     * started and moves scrollView while the finger moves.
     */
    private GestureDetector gestureDetector;
    /**
     * Created only for club rooms in initLinkAndEmoji and reused on later entries; it supplies the
     * gift receiver parameters and is released and nulled in leaveRoom and onDestroy.
     */
    private ClubLinkPresenter clubManager;
    /**
     * Fetches super-admin permission and reports back through onSuperChanged; its listener is
     * cleared in onDestroy.
     */
    private SuperAdminPresenter superAdminManager;
    /**
     * Comes from ClubManager.init for club rooms, with this fragment as both UI and PK callback;
     * releaseClubLink stops it and clears both callbacks.
     */
    private ClubLinkManager clubLinkManager;
    /**
     * 新版表情管理系统
     */
    private EmojiManager emojiManager;
    /**
     * Found in initViews and kept GONE until a club room builds an EmojiManager on top of it.
     */
    private EmojiWallControl emojiWallControl;

    /**
     * 隐藏控件，集中收拢空间的
     */
    private AudioRoomWithBottomView bottomView;
    /**
     * Top-three contributor view; it registers with the event bus in onShow and unregisters in
     * leaveRoom and onDestroy.
     */
    private UserGiftContributorThreeView giftContributorView;
    /**
     * Created once in start-up step four with this fragment as its RoomMsgHost, and unregistered
     * in onDestroy.
     */
    private RoomMsgPopPresenter redPacketMsgManager;
    /**
     * Shown by onSuperChanged only when permission is granted and the viewer is not the room
     * creator.
     */
    private TextView superAdminEnterView;
    /**
     * 房间信息补齐用view，游戏
     */
    private TextView roomInfoExtraView;
    /**
     * Bouncing hint animation of the slip-up guide, kept so cancelSlipUpGuide can stop it.
     */
    private ObjectAnimator slipUpAnimator;
    /**
     * pk相关view
     */
    private AudioRoomPkNewView pkNewView;
    /**
     * Screen width in pixels, read in initViews before any touch is handled; a drag that starts
     * past 60% of it counts as starting with the side screen shown.
     */
    public int screenWidth;
    private AudioRoomPkEnterAnimView pkEnterAnimView;
    private AudioRoomPkFirstKillTipView pkFirstKillTipView;
    private AudioRoomPkResultDialog pkResultDialog;
    /**
     * Latest PK result request; each loadPkResult call replaces it, and onDestroy unsubscribes it.
     */
    private rx.Subscription pkSubscription;
    /**
     * 绑定手机号
     */
    private BindPhoneDialog bindPhoneDialog;
    /**
     * At most one welcome dialog is kept; a new message action cancels the old dialog before
     * showing a new one.
     */
    private RoomWelcomeEnterDialog welcomeEnterDialog;

    /**
     * 流向调度任务的按钮
     */
    private View flowDispatchView;
    /**
     * Union entry button, hidden until fetchGuildId returns a positive id.
     */
    private View unionEnterView;

    /**
     * 传入流向调度的公会id
     */
    private int unionId;

    /**
     * scrollX of scrollView at the finger-down event; both the drag offset in onScroll and the
     * open or closed decision on ACTION_UP are measured from it.
     */
    private int scrollStartX = 0;

    /**
     * 小游戏个数 气泡展示的按钮入口
     */
    private BubbleEntryView bubbleEntryView;
    /**
     * Game bubble presenter made in start-up step seven with this fragment as its container
     * provider; onDestroy unbinds it.
     */
    private GameBubbleContract bubblePresenter;

    private RoomBannerView bannerView;
    /**
     * 底部弹出半透明dialog
     */
    private IkBottomSheetDialog bottomSheetDialog;

    private RedPacketNoticeView redPacketNoticeView;

    /**
     * Last value passed to setBubbleShown; setLoading shows the bubble entry again only when it is
     * true.
     */
    private boolean bubblePanelReady;

    private ContinueGiftEffectView continueGiftEffectView;

    public SpineGiftView spineContainer;

    /**
     * 进入直播间的时间
     */
    private long enterTime = 0;
    private boolean durationReported = false;
    /**
     * Plain constructor; room data arrives later through restoreArguments or refreshRoom.
     */
    public static AudioRoomFragment newInstance() {
        return new AudioRoomFragment();
    }
    /**
     * Whether the side screen counts as open, set by the ACTION_UP logic and by openSideScreen.
     */
    public boolean sideOpen = false;

    /**
     * Which action the bind-phone dialog interrupted: 0 resumes the chat input and 1 resumes
     * loading emojis once the dialog closes with a phone bound.
     */
    private int pendingDialogAction = 0;

    /**
     * Set from the "is_after_create" argument; showMultiAnnouncement clears it after showing the
     * dialog once to the creator.
     */
    private boolean pendingAnnouncement = false;

    /**
     * Created the first time the playlist is needed and reused afterwards; onDestroy unregisters
     * its listeners.
     */
    private AudioRoomPlaylistDialog playlistDialog = null;

    /**
     * A slip-up guide request that is waiting for the UI to become ready; showSlipUpGuide clears
     * it before running.
     */
    private boolean slipUpPending = false;
    /**
     * Created lazily by showMxPop; while it exists, observeKeyboardLayout does not run a waiting
     * slip-up guide.
     */
    private RoomMxPopView mxPopView = null;

    private AudioRoomPkTipPopView pkTipPopView = null;

    /**
     * Time in milliseconds of the last gift that passed the rate check in canSendGift.
     */
    private long lastGiftTime = 0;

    private boolean canScroll = false;

    /**
     * False while the staged start-up is running; observeKeyboardLayout sets it to true in step
     * five, and prepareUiLoader sets it back to false for every new load.
     */
    private AtomicBoolean uiReady = new AtomicBoolean(false);

    /**
     * Start-up steps still waiting to run, taken one per main-looper idle pass; prepareUiLoader
     * clears it, so entering another room drops any steps left from the previous one.
     */
    private Queue<Runnable> uiLoadQueue = new LinkedList<Runnable>();

    /**
     * Lets a campaign page open the gift wall on a given gift, through selectGift.
     */
    private CampaignPanelView.OpenGiftWallListener campaignListener = new CampaignPanelView.OpenGiftWallListener() {
        @Override
        public void onOpenGiftWall(int position) {
            selectGift(position);
        }
    };
    /**
     * Values for pendingDialogAction: 0 resumes the chat input, 1 resumes loading emojis.
     */
    private static final int BIND_PHONE_SHOW_FOR_TOKEN = 0;
    private static final int BIND_PHONE_SHOW_FOR_EMOJI = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removes the child-fragment state that the support library saves under this key, so
        // super.onCreate does not restore old child fragments.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        ChatterSizeRatio.setRatio(0.66f);
        // ActionManager observes this fragment's lifecycle; the action it runs is set in
        // onViewCreated.
        getLifecycle().addObserver(ActionManager.INSTANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // super runs first because rootView, used right below, is set up by the base class.
        super.onCreateView(inflater, container, savedInstanceState);
        gestureDetector = new GestureDetector(getActivity(),
                new GestureListener());
        // On ACTION_UP this decides whether the side screen ends up open or closed, then passes
        // every event to the gesture detector; it does not move scrollView itself.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (scrollView == null) {
                    return gestureDetector.onTouchEvent(event);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example with a 1080 px screen, so a threshold of 648: a drag that started at
                    // scrollX -1080 and was released at -800 gives a delta of 280, at least 200,
                    // so the side screen closes; released at -950 the delta is 130 and it stays
                    // open.
                    double scrollX = Math.abs(scrollStartX);
                    boolean wasClosed = scrollX > (0.6 * screenWidth);
                    if (wasClosed) { // was closed on ACTION_DOWN
                        int scrollDelta = Math.abs(scrollStartX) - Math.abs(scrollView.getScrollX());
                        if (scrollDelta >= 200) {
                            sideOpen = false;
                            AudioRoomActivity.isForceEnter = false;
                            EventBus.getDefault().post(new FlagHolder(false));
                        } else {
                            sideOpen = true;
                            AudioRoomActivity.isForceEnter = true;
                            EventBus.getDefault().post(new FlagHolder(true));
                        }
                    } else { // was open on ACTION_DOWN
                        // A drag that started near zero opens the side screen only when released
                        // at least 350 px away; at -400 it opens, at -300 it stays closed.
                        if (Math.abs(scrollView.getScrollX()) < 350) {
                            sideOpen = false;
                            AudioRoomActivity.isForceEnter = false;
                            EventBus.getDefault().post(new FlagHolder(false));
                        } else {
                            sideOpen = true;
                            AudioRoomActivity.isForceEnter = true;
                            EventBus.getDefault().post(new FlagHolder(true));
                        }
                    }
                }

                return gestureDetector.onTouchEvent(event);

            }
        });

        return rootView;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.audio_fragment_room;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the stay-time clock for reportRoomExit and allows one new report.
        enterTime = System.currentTimeMillis();
        durationReported = false;
        // ActionManager calls this lambda with an int; value 1 closes the chat input if it is open
        // and then opens the gift panel aimed at the creator. It returns null because the Kotlin
        // function type expects Unit.
        ActionManager.INSTANCE.setAction(integer -> {
            if (integer == 1) {
                if (isChatVisible && chatView != null && roomView != null) {
                    hideSoftInput(activity, roomView.getWindowToken());
                    showNoticeLayout();
                    chatView.hideKeyboard();
                    isChatVisible = false;
                }
                showGiftPanelForCreator();

            }
            return null;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onRoomPrepare runs before the base class's onActivityCreated, so room preparation comes
        // first.
        onRoomPrepare();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void playShowAnimation() {
        // Hides the banner and the bubble entry for the show animation; setLoading makes them
        // visible again.
        if (bannerView != null) {
            bannerView.setVisibility(View.INVISIBLE);
        }
        if (bubbleEntryView != null) {
            bubbleEntryView.hide();
        }
    }

    @Override
    public void openBannerUrl(String url) {
        // Closes any open sheet before opening a new one; handleUrl may return null, and then no
        // sheet is shown, but the click is still tracked. liveModel must not be null here.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }
        bottomSheetDialog = CampaignUrlHandler.handleUrl(getActivity(), url, campaignListener);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
        TrackMeetKIntroduceClick openTrack = new TrackMeetKIntroduceClick();
        openTrack.live_id = "" + liveModel.id;
        openTrack.show_id = "" + liveModel.show_id;
        Trackers.getInstance().sendTrackData(openTrack);
    }

    @Override
    public void setLoading(boolean bq) {
        // Besides switching the loading indicator, both branches show the link button and chat
        // container again and refresh the link list; userLinkButton is used without a null check,
        // so initOperContainer must have run first.
        if (bq) {
            showLoading();
        } else {
            hideLoading();
        }
        userLinkButton.setVisibility(View.VISIBLE);
        if (chatContainerView != null) {
            chatContainerView.setVisibility(View.VISIBLE);
        }
        if (clubManager != null) {
            clubManager.notifyLinkChanged();
        }
        // The banner comes back only when it has data; the bubble entry only after the presenter
        // has reported it ready.
        if(bannerView != null && !CollectionUtils.isEmpty(bannerView.getData())){
            bannerView.setVisibility(View.VISIBLE);
        }
        if (bubbleEntryView != null && bubblePanelReady) {
            bubbleEntryView.show();
        }
    }

    @Override
    public void sendGift2(GiftSendRequest request) {

        // The checks run in order and the first failure ends the call. Passing the rate check
        // records the time even if a later check rejects the request.
        if (!canSendGift(request.sendType)) {
            return;
        }

        // Club rooms take the receiver list from the presenter; otherwise the request keeps the
        // receivers it came with.
        if (liveModel.isAudioClub() && clubManager != null) {
            request.clubSendGiftParams = clubManager.getGiftParams();
        }

        // A gift of from_type 4 whose level is above the user's VIP level opens the VIP page
        // instead of being sent.
        if (request.giftModel != null && request.giftModel.from_type == 4
                && request.giftModel.userVipLevel < request.giftModel.giftLevel) {
            openVipPage();
            return;
        }

        // A request with no receivers is refused with a toast.
        if (request.clubSendGiftParams == null || CollectionUtils.isEmpty(request.clubSendGiftParams.rcv_info)) {
            ToastUtils.show("请选择送礼的用户！");
            return;
        }

        // Example: 3 receivers with combo 5 need 15 items, so a stock of 12 is refused. The same
        // check runs for from_type 1 and from_type 3, each with its own message.
        if (request.giftModel != null && request.giftModel.from_type == 1
                && request.giftModel.count < request.clubSendGiftParams.rcv_info.size() * request.comboNum) {
            ToastUtils.show(getResources().getString(R.string.package_not_enough));
            return;
        }

        if (request.giftModel != null && request.giftModel.from_type == 3
                && request.giftModel.count < request.clubSendGiftParams.rcv_info.size() * request.comboNum) {
            ToastUtils.show(getResources().getString(R.string.vehicle_not_enough));
            return;
        }

        // Compares the single receiver in extraParams with the current user's uid.
        if (request.extraParams != null && request.extraParams.rcv == UserManager.getInstance().getUid()) {
            ToastUtils.show("不能给自己送礼！");
            return;
        }

        // Business id 1700 by default and 1702 for the "audiopal" sub live type;
        // sendContinueGiftEnd uses the same rule for buz_id.
        request.buzId = 1700;
        if (!StringUtils.isEmpty(liveModel.sub_live_type)) {
            if (liveModel.sub_live_type.equals("audiopal")) {
                request.buzId = 1702;
            }
        }
        if (request.extraParams != null) {
            // A link_dis_slt of -1 or lower leaves link_num as it was; any other value is copied
            // into it.
            if (request.extraParams.link_dis_slt > -1) {
                request.extraParams.link_num = request.extraParams.link_dis_slt;
            }
        }
        // The gift stays selected on the wall, and the continuous-gift view remembers it as the
        // last gift sent.
        if (giftWallDelegate != null) {
            giftWallDelegate.selectGift(request.giftModel);
        }

        if (continueGiftEffectView != null) {
            continueGiftEffectView.setLastGift(request.giftModel);
        }

        AppLogger.error("送礼：" + SafeJsonUtils.toJson(request));

        RoomManager.ins().sendGift(request);
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam param) {
        // Unlike sendGift2 there is no rate or stock check here; only the club receivers and the
        // audiopal business id are filled in before the end signal goes out.
        if (liveModel.isAudioClub() && clubManager != null) {
            param.clubSendGiftParams = clubManager.getGiftParams();
        }
        if (!StringUtils.isEmpty(liveModel.sub_live_type)) {
            if (liveModel.sub_live_type.equals("audiopal")) {
                param.buz_id = 1702;
            }
        }
        RoomManager.ins().continueGiftEnd(param);
    }

    /**
     * Room chat messages from PublicMessageManager go to the chat list.
     */
    @Override
    public void onMessage(PublicMessage msg) {
        handleChatMessage(msg);
    }

    @Override
    public void onGiftMessage(String name, GiftMessage msg) {
        if (msg == null) {
            return;
        }
        // Both gift queues get the message on the calling thread; only the continuous-gift effect
        // is posted through handler, and it is skipped when handler is null.
        if (commercialDelegate != null) {
            commercialDelegate.getQueueManager().handleGiftEvent(name, msg);
        }
        if (fullScreenCommercialDelegate != null) {
            fullScreenCommercialDelegate.getQueueManager().handleGiftEvent(name, msg);
        }
        if (handler != null) {
            handler.post(() -> showGiftEffect(name, msg));
        }
    }

    private void showGiftEffect(String name, GiftMessage msg) {
        if (continueGiftEffectView != null) {
            continueGiftEffectView.onGiftReceived(name, msg);
        }
    }

    @Override
    public void onEmojiMessage(EmojiEntity entity) {
        if (entity == null) {
            return;
        }
        // The emoji is drawn on the seat views through handler; nothing happens if handler is
        // null.
        if (handler != null) {
            handler.post(() -> showEmoji(entity));
        }
    }

    private void showEmoji(EmojiEntity entity) {
        if (linkUsersView != null) {
            linkUsersView.showEmoji(entity);
        }
    }

    @Override
    public void onRedPacketClick() {
        // Opens the red-packet sending dialog and closes the keyboard; liveModel must not be null
        // for the tracking that follows.
        PrepareSendRedPacketDialog.Companion.show(requireActivity());
        hideKeyboardIfNeeded();
        TrackSendRedPacketClick redPacketClick = new TrackSendRedPacketClick();
        redPacketClick.live_id = liveModel.id;
        redPacketClick.show_id = String.valueOf(liveModel.show_id);
        Trackers.getInstance().sendTrackData(redPacketClick);
    }

    @Override
    public void onChargeClick() {
        ServiceCenter.get(MessageService.class).broadcast(activity, "live", "click_charge");
    }

    @Override
    public void onExchangeClick() {
        hideKeyboardIfNeeded();
        DMGT.openWallet(getContext());
    }

    @Override
    public void attachView(View view) {
        if (giftWallDelegate != null) {
            giftWallDelegate.setBottomView(view);
        }
    }

    @Override
    public void onLinkListChanged() {
        // Any change to the link list closes the gift wall, so it is not left showing stale
        // receivers.
        if (giftWallDelegate != null) {
            giftWallDelegate.hide();
        }
    }

    @Override
    public void onLinkApplyShown() {
        // Closes the wall first and then opens the panel again through showGiftPanel, which also
        // applies the forbid-gift check.
        onLinkListChanged();
        showGiftPanel();
    }

    @Override
    public void onLinkCleared() {
        this.hideKeyboardIfNeeded();
    }

    public void showGiftPanelHidden() {
        // Shows the gift wall directly, without the forbid-gift check or the link-button hiding
        // done by showGiftPanel.
        if(giftWallDelegate != null) {
            giftWallDelegate.show();
        }
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public boolean isRoomVisible() {

        // Each open overlay makes the room count as not visible, checked in this order; with none
        // open, the answer is whether the staged start-up has reached step five.
        if(isNoticeBlocked() || isChatVisible) {
            return false;
        }

        if (PropertyFlag.getInstance().isEnabled()) {
            return false;
        }

        if(giftWallDelegate != null && giftWallDelegate.isShowing()) {
            return false;
        }

        if(operView != null && operView.isPrivateChatShowing()) {
            return false;
        }

        if(clubLinkManager != null && clubLinkManager.isLinkActive()) {
            return false;
        }

        if(emojiManager != null && emojiManager.isVisible()) {
            return false;
        }

        if(bottomView != null && bottomView.getVisibility() == View.VISIBLE) {
            return false;
        }

        if(bubblePresenter != null && bubblePresenter.getVisibility() == View.VISIBLE) {
            return false;
        }

        if(mxPopView != null && mxPopView.isShowing()) {
            return false;
        }

        if(pkFirstKillTipView != null && pkFirstKillTipView.getVisibility() == View.VISIBLE) {
            return false;
        }

        return uiReady.get();
    }


    @Override
    public String getLiveId() {
        // Both ids come back as an empty string when no room is loaded.
        if (liveModel == null) {
            return "";
        }
        return liveModel.id;
    }

    @Override
    public String getShowId() {
        if (liveModel == null) {
            return "";
        }
        return "" + liveModel.show_id;
    }

    @Override
    public View getAnchorView() {
        // The operation bar is the anchor for pop-ups such as the one in showMxPop.
        return operView;
    }

    @Override
    public void onSuperChanged(boolean show) {
        // superAdminEnterView and liveModel.creator must both exist; initSuperAdmin finds the view
        // before it fetches the permission that leads here.
        superAdminEnterView.setVisibility(
                show && liveModel.creator.id != UserManager.getInstance().getUid() ?
                        View.VISIBLE : View.GONE
        );
    }

    @Override
    public void showInviteDialog() {
        // An invite closes any PK result dialog that is still open.
        dismissPkResult();
    }

    @Override
    public void onPkStarted(RoomPkRankModel data) {
        //如果游戏的邀请pk正弹出，则不显示pk条
        if (RoomPkManager.getInstance().isDialogShowing()) {
            AppLogger.debug("AudioRoomFragment-AudioRoomPkManager-isStartDialogShowing-true!");
            return;
        }
        handler.post(() -> applyPkRankNow(data));
    }

    private void applyPkRankNow(RoomPkRankModel data) {
        // Both helpers call applyPkRank with statusChange false; they differ only in showAnim,
        // which is true here and false in applyPkRankDelayed.
        applyPkRank(data, true, false);
    }

    private void applyPkRankDelayed(RoomPkRankModel data) {
        applyPkRank(data, false, false);
    }

    @Override
    public void onPkUpdated(RoomPkRankModel data) {
        // Updates reuse the current views and do not force the enter animation.
        handler.post(() -> applyPkRankDelayed(data));
    }

    @Override
    public void onPkEnded(RoomPkRankModel data) {
        // Without a PK id the result cannot be requested, so incomplete end data is ignored.
        if (data == null || data.info == null || data.info.pk_base_info == null) {
            return;
        }

        loadPkResult(data.info.pk_base_info.pk_id);
    }

    @Override
    public void onDestroy() {
        // Pending handler work is dropped first so that no posted gift, emoji or PK task runs
        // against views released below.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onRoomReleased();

        if (superAdminManager != null) {
            superAdminManager.setListener(null);
        }

        if(spineContainer != null) {
            spineContainer.release();
        }
        spineContainer = null;

        if(noticeView != null) {
            noticeView.release();
        }
        noticeView = null;

        // The users view is cleared for every room but released only for rooms whose live_type is
        // not "public", the same rule leaveRoom uses; liveModel must not be null here.
        if(roomUsersView != null) {
            roomUsersView.setRoomInfo("", "");
            if (!TextUtils.equals(liveModel.live_type, "public")) {
                roomUsersView.release();
            }
        }
        roomUsersView = null;

        if(clubManager != null) {
            clubManager.release();
        }
        clubManager = null;

        if(emojiManager != null) {
            emojiManager.onDestroy();
        }
        emojiManager = null;

        if (playlistDialog != null) {
            playlistDialog.unregisterListeners();
            PlaylistController.getInstance().unregister();
        }
        playlistDialog = null;

        if (redPacketMsgManager != null) {
            redPacketMsgManager.unregister();
        }
        redPacketMsgManager = null;

        if (giftContributorView != null) {
            giftContributorView.unregisterEventBus();
        }
        giftContributorView = null;

        if (bubblePresenter != null) {
            bubblePresenter.bindView(null);
        }
        bubblePresenter = null;

        // Stops any PK result request still in flight, so its callback does not open a dialog
        // after destruction.
        if (pkSubscription != null) {
            pkSubscription.unsubscribe();
            pkSubscription = null;
        }

        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }

        if (bindPhoneDialog != null) {
            bindPhoneDialog = null;
        }
        if (welcomeEnterDialog != null) {
            welcomeEnterDialog = null;
        }

        // Clears the current room id in the shared store last, after the views and managers are
        // released.
        RoomManagerStore.Companion.getInstance().setRoomId((String)null);

        super.onDestroy();
    }


    @Override
    protected String getLiveType() {
        // Used both as the chat container's id and as live_id in tracking; it falls back to "0"
        // when no room is loaded.
        return liveModel != null ? liveModel.id : "0";
    }

    @Override
    public void enterRoom(LiveModel liveModel, String from, int type) {
        // The base class enters the room first; the null check comes after because the base call
        // always runs.
        super.enterRoom(liveModel, from, type);
        AppLogger.error("AudioRoomFragment-init-" + this);

        if(liveModel == null) {
            return;
        }

        // initLinkAndEmoji must come before prepareUiLoader so that step one can fill the seats
        // from clubLinkManager. scrollView is padded by the status bar height so the room content
        // starts below it.
        initLinkAndEmoji();
        RoomManagerStore.Companion.getInstance().setRoomId(liveModel.id);
        scrollView.setFitsSystemWindows(true);
        scrollView.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);

        prepareUiLoader();
    }

    @Override
    public GameBubbleContainer getContainer() {
        // The first call inflates the stub; after that the stub is gone from the tree and the
        // inflated container is found by its id.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.game_bubble_stub);
        if (null == stub) {
            return (GameBubbleContainer)rootView.findViewById(R.id.game_bubble);
        }
        return (GameBubbleContainer)stub.inflate();
    }

    @Override
    public void setBubbleShown(boolean isShown) {
        this.bubblePanelReady = isShown;
        AppLogger.debug("BubblePanel is ready: %b", isShown);
        // The click listener is attached only while the entry is shown, so a hidden entry ignores
        // clicks.
        bubbleEntryView.setOnClickListener(isShown ? this : null);
        if (isShown) {
            bubbleEntryView.show();
        } else {
            bubbleEntryView.hide();
        }
    }

    @Override
    public void setBubbleHidden(boolean isShowing) {
        AppLogger.debug("BubblePanel is showing: %b", isShowing);
        bubbleEntryView.setOnClickListener(!isShowing ? this : null);
        if (!isShowing) {
            bubbleEntryView.show();
        } else {
            bubbleEntryView.hide();
        }

        if (isShowing) {
            if (getActivity() instanceof AudioRoomActivity) {
                ((AudioRoomActivity) getActivity()).disableScroll();
            }
        } else {
            if(!AudioClubState.getInstance().isStateTwo() && getActivity() instanceof AudioRoomActivity){
                ((AudioRoomActivity) getActivity()).enableScrollIfMultiple();
            }
        }
    }

    @Override
    public void onLinkInfoChanged(AudioLinkInfo data, int pos) {
        if (linkUsersView != null) {
            linkUsersView.onLinkInfoChanged(data, pos);
        }
    }

    @Override
    public void onLinkSeatsUpdated(List<AudioLinkInfo> users, final List<LinkSeatModel> linkData) {
        if (linkUsersView != null) {
            linkUsersView.onLinkSeatsUpdated(users, linkData);
        }

        // postValue lets this run off the main thread; observers of AudioLinkStore get the latest
        // seat list.
        AudioLinkStore.INSTANCE.getAudioLinks().postValue(users);
    }

    @Override
    public void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> loveValues) {
        if (linkUsersView != null) {
            linkUsersView.onLoveValuesUpdated(loveValues);
        }
    }

    @Override
    public void onTop3RankUpdated(UpdateTop3Rank event) {
        if (giftContributorView != null) {
            giftContributorView.onEventMainThread(event);
        }
    }

    public void setClubLinkEnabled(boolean open) {
        if (operView == null) {
            return;
        }
        // Open shows the music, seat and emoji controls; closed hides the link controls and the
        // emoji button.
        if (open) {
            operView.showMusicImage();
            operView.showSeatControls();
            operView.showEmojiImage();
        } else {
            operView.hideLinkControls();
            operView.hideEmojiImage();
        }
    }

    @Override
    protected void initViews() {
        // screenWidth is read here, before any touch can reach the gesture code.
        super.initViews();
        scrollView = rootView.findViewById(R.id.scroll_view);
        screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        // A finger-down on the scroll view closes an open chat input; returning false lets the
        // touch continue to the scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isChatVisible) {
                    hideSoftInput(activity, roomView.getWindowToken());
                    showNoticeLayout();
                    chatView.hideKeyboard();
                    isChatVisible = false;
                }
                return false;
            }
        });

        emojiWallControl = (EmojiWallControl) rootView.findViewById(R.id.emoji_wall);
        emojiWallControl.setVisibility(View.GONE);
        // The dialog is built once, and its dismiss listener resumes whatever pendingDialogAction
        // points at.
        bindPhoneDialog = new BindPhoneDialog(getActivity());
        bindPhoneDialog.setOnDismissListener(this::onMessageDismissed);
        // Copies the voice assets on an IO worker, so this returns without waiting for the copy.
        copyVoiceAssets();
    }

    private void onMessageDismissed(DialogInterface dialog) {
        // Resumes only when a phone is bound by the time the dialog closes; closing it without
        // binding does nothing.
        if (UserManager.getInstance().hasPhone) {
            if (pendingDialogAction == BIND_PHONE_SHOW_FOR_TOKEN) {
                showChatInput();
            } else if (pendingDialogAction == BIND_PHONE_SHOW_FOR_EMOJI && emojiManager != null) {
                emojiManager.loadEmojis();
            }
        }
    }

    @Override
    protected void showChatLayout() {
        super.showChatLayout();
        // While the chat input is open the link button is hidden, the PK bar snaps to the edge and
        // the first-kill tip is hidden.
        if (userLinkButton != null) {
            userLinkButton.setVisibility(View.GONE);
        }
        if (pkNewView != null && pkNewView.getVisibility() == View.VISIBLE) {
            pkNewView.snapChildToEdge();
        }
        if(pkFirstKillTipView != null && pkFirstKillTipView.getVisibility() == View.VISIBLE) {
            pkFirstKillTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showNoticeLayout() {
        super.showNoticeLayout();
        // The link button comes back only if the bottom panel is gone. The PK rank is applied
        // again with statusChange true, so no page-show tracking is sent.
        if (userLinkButton != null && bottomView != null && bottomView.getVisibility() == View.GONE) {
            userLinkButton.setVisibility(View.VISIBLE);
        }
        if (pkNewView != null && pkNewView.getVisibility() == View.VISIBLE) {
            pkNewView.restoreDefaultOffset();
        }
        applyPkRank(RoomPkManager.getInstance().getRankModel(), false, true);
    }

    @Override
    public void onLiveEnd() {
        // While the floating view is showing, the base end-of-live handling is skipped.
        if (FloatingViewManager.getInstance().isShowing()) {
            return;
        }
        super.onLiveEnd();
    }

    @Override
    public void exitRoom() {
        // Clears the property flag and pending handler work and releases ClubManager before the
        // base class exits the room.
        PropertyFlag.getInstance().setEnabled(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ClubManager.getInstance().release();
        super.exitRoom();
    }

    @Override
    public void leaveRoom() {
        super.leaveRoom();
        // Runs after the base leave: it stops the commercial queue, resets the PK bar, releases
        // per-room views and managers, clears the PK countdown action and releases the Zego SDK.
        isNoticeSuppressed=false;
        PropertyFlag.getInstance().setEnabled(false);
        if (commercialDelegate != null) {
            commercialDelegate.stop();
        }
        if (noticeView != null) {
            noticeView.release();
        }
        if (pkNewView != null && pkNewView.getVisibility() == View.VISIBLE) {
            pkNewView.reset();
        }
        if(roomUsersView != null && !TextUtils.equals(liveModel.live_type, "public")) {
            roomUsersView.release();
        }
        if (giftContributorView != null) {
            giftContributorView.unregisterEventBus();
        }

        if (clubManager != null) {
            clubManager.release();
        }
        clubManager = null;
        if (emojiManager != null) {
            emojiManager.onDestroy();
        }
        emojiManager = null;

        if (pkNewView != null) {
            pkNewView.setCountDownAction(null);
        }

        ZegoKeeper.releaseZegoSDK();
        AppLogger.debug("samxx mVideoManager ZegoKeeper.releaseZegoSDK(); 2");

    }


    @Override
    public void onClick(View v) {
        AppLogger.debug("AudioRoom - onClick()：" + uiReady.get());
        // Clicks are ignored until start-up step five has set uiReady, and fast repeated clicks on
        // the same view are ignored too.
        if (!uiReady.get()) {
            return;
        }
        AppLogger.debug("AudioRoom - isFastDoubleClick()");
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        AppLogger.debug("AudioRoom - RoomMsgPopDismissEvent()");
        // Every accepted click first dismisses room message pop-ups through an event, then acts on
        // the view id.
        EventBus.getDefault().post(new RoomMsgDismissEvent());
        switch (v.getId()) {
            // The chatter view's id comes from another module's R class; it shares this case with
            // the room view.
            case com.wellara.chorus.R.id.room_chatter_view:
            case R.id.room_view:
                if (isChatVisible) {
                    hideSoftInput(activity, roomView.getWindowToken());
                }
                break;
            case R.id.game_enter:
                if (bubblePresenter != null) {
                    bubblePresenter.start();
                }
                trackBubbleClick();
                break;
            case R.id.btn_back:
                // The exit counts as manual only when the host is AudioRoomActivity; the activity
                // is finished in either case.
                if (getActivity() instanceof AudioRoomActivity) {
                    FloatingViewManager.getInstance().setManualExit(true);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.btn_room_union_enter:
                // The union page opens only for a positive union id on a live activity.
                if (getActivity() != null && !getActivity().isFinishing() && unionId > 0) {
                    DMGT.openUnionPage(getActivity(), unionId, "room");
                }
                break;
            case R.id.user_ann_enter:
                RoomAnnouncementDialog.Companion.show(activity);
                break;
            case R.id.tv_chat: {
                showChatInput();
                break;
            }
            case R.id.img_like:
                showGiftPanelForCreator();
                break;
            case R.id.img_change_room_mode:
                ClubManager.getInstance().showCurrentRoomMode();
                RoomTrackReporter.INSTANCE.reportLiveModeClick(liveModel.id, String.valueOf(liveModel.show_id));
                break;
            case R.id.img_emoji_enter:
                // Without a bound phone the bind dialog is shown, with pendingDialogAction set so
                // that closing it after binding loads the emojis.
                if (!isPhoneBound() && bindPhoneDialog != null) {
                    pendingDialogAction = BIND_PHONE_SHOW_FOR_EMOJI;
                    bindPhoneDialog.show();
                } else if (emojiManager != null) {
                    emojiManager.loadEmojis();
                }
                break;
            case R.id.img_more:
                showMorePanel();
                break;
            case R.id.img_audio_music:
                showMusicPanel();
                break;
            case R.id.img_room_pk_enter:
                showPkPanel();
                break;

            case R.id.iv_flow_dispatch:
                if(getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof AudioRoomActivity) {
                    ((AudioRoomActivity)getActivity()).openDrawer();
                }
                break;
            case R.id.img_favorite:
                if (liveModel != null) {
                    // Asks the server for the opposite of the cached favorite flag; the flag
                    // changes only when the reply succeeds.
                    setFavorite(!liveModel.isFavorite, FavoriteEvent.From.MORE);
                }
                break;
            case R.id.super_admin_mgr_room:
                if (getActivity() != null) {
                    DMGT.openSuperAdminRoom(getActivity(), liveModel.id, liveModel.show_id);
                }
                break;
            case R.id.audio_room_user_link_btn:
                if(clubLinkManager != null) {
                    clubLinkManager.refreshLinkAction();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageAction(PublicMessage msg, int actionType) {
        super.onMessageAction(msg, actionType);
        // Action types 1 and 2 open the same share dialog and differ only in the tracking source;
        // type 4 opens the gift panel after VIP tracking; type 3 shows a welcome dialog for the
        // sender.
        switch (actionType) {
            case 1:
                if (liveModel != null) {
                    DMGT.showShareDialog(activity, liveModel, "chat", shareCount, false, true);
                    ShareTracker.trackShareClick(liveModel.id, "room_msg_share_tips");
                } else {
                    ToastUtils.show(GlobalContext.getAppContext().getString(R.string.inke_share_error));
                }
                break;
            case 2:
                if (liveModel != null) {
                    DMGT.showShareDialog(activity, liveModel, "chat", shareCount, false, true);
                    ShareTracker.trackShareClick(liveModel.id, "room_msg_share_hall_tips");
                } else {
                    ToastUtils.show(GlobalContext.getAppContext().getString(R.string.inke_share_error));
                }
                break;
            case 4:
                 // Only runs while the fragment is alive; the VIP tracking needs a room, the gift
                 // panel does not.
                 if (ClickUtils.isFragmentAlive(this)) {
                     if (liveModel != null) {
                         TrackVipUpgradeReminderClick track = new TrackVipUpgradeReminderClick();
                         track.live_id = liveModel.id;
                         track.show_id = String.valueOf(liveModel.show_id);
                         Trackers.getInstance().sendTrackData(track);
                     }
                     showGiftPanelForCreator();
                 }
                break;
            case 3:
                if (ClickUtils.isFragmentInvalid(this)) {
                    return;
                }
                // Any earlier welcome dialog is cancelled, so each tap builds a new dialog for
                // this message's sender.
                if (welcomeEnterDialog != null) {
                    welcomeEnterDialog.cancel();
                    welcomeEnterDialog = null;
                }
                if (welcomeEnterDialog == null) {
                    welcomeEnterDialog = new RoomWelcomeEnterDialog(getContext(), msg.fromUser);
                }
                welcomeEnterDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showGiftPanel() {
        // When gifts are forbidden in the room, a toast is shown instead of the panel.
        if (RoomManager.ins().isForbidGift) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_forbidgift));
            return;
        }
        if(userLinkButton != null) {
            userLinkButton.setVisibility(View.GONE);
        }
        super.showGiftPanel();
    }

    public void showChatInput() {
        // The checks run in this order: a bound phone, then the forbid-chat flag, then the
        // pause-chat flag; the input opens only if all pass.
        if (!isPhoneBound() && bindPhoneDialog != null) {
            pendingDialogAction = BIND_PHONE_SHOW_FOR_TOKEN;
            bindPhoneDialog.show();
            return;
        }
        if (RoomManager.ins().isForbidChat) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_forbidchat));
            return;
        }

        if(RoomManager.ins().isPauseChat) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_pausechat));
            return;
        }

        showChatLayout();
        chatView.refreshHint();
        chatView.showKeyboard();
    }

    @Override
    public void reportRoomExit() {
        // Sends one stay-time report per entry, from enterTime to now; resetEnterTime allows the
        // next one.
        if(!durationReported && liveModel != null && liveModel.creator != null) {
            long exitTime = System.currentTimeMillis();
            LiveTracker.trackLinkSpeed(liveModel.id, liveModel.creator.id, enterTime, exitTime);
            durationReported = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the room under "live_info", the same key restoreArguments reads back.
        outState.putParcelable("live_info", new LiveParcelableParam(liveModel));

    }

    @Override
    public void onRoomInfoUpdated(LiveModel live) {
        super.onRoomInfoUpdated(live);

        // The users view is refreshed only while in the room and after step three has built it.
        if(!RoomManager.ins().isInRoom || roomUsersView == null) {
            return;
        }

        roomUsersView.setLiveModel(live);
    }

    @Override
    protected void observeKeyboardLayout() {
        // Reached as start-up step five. uiReady is set here, so clicks and PK updates start
        // working only after steps one to four have built their views.
        AppLogger.debug("AudioRoom - onViewReady()");
        super.observeKeyboardLayout();
        if (clubLinkManager != null) {
            clubLinkManager.notifyLinkInfo();
        }

        uiReady.set(true);
        if (chatContainerView != null) {
            chatContainerView.setVisibility(View.VISIBLE);
        }
        // Link volume is a fraction turned into a percentage: 0.0 becomes 0 and mutes, 0.5 becomes
        // 50 and unmutes.
        updateMuteByVolume((int) (ClubManager.getInstance().getLinkVolume() * 100.0F));
        // A slip-up guide requested before the UI was ready runs now, unless an Mx pop-up has
        // already been created.
        if (slipUpPending && mxPopView == null) {
            showSlipUpGuide();
        }
        applyPkRank(RoomPkManager.getInstance().getRankModel(), false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerView != null) {
            // The banner auto-plays while the fragment is started; onStop stops and releases it.
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(spineContainer != null) {
            spineContainer.onResume();
        }
        // Resuming shows the one-time announcement, refreshes the users view and, unless the PK
        // bar is already visible, posts the current rank model through the Dispatcher.
        showMultiAnnouncement();
        if (roomUsersView != null) {
            roomUsersView.setLiveModel(liveModel);
        }
        if (pkNewView != null && pkNewView.getVisibility() == View.VISIBLE) {
            return;
        }
        Dispatcher.Companion.getInstance().post(RoomPkManager.getInstance().getRankModel());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is closed and spine effects pause while the fragment is paused.
        if (chatView != null) {
            chatView.hideKeyboard();
        }
        if(spineContainer != null) {
            spineContainer.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if(spineContainer != null) {
            spineContainer.stop();
        }
        if (bannerView != null) {
            bannerView.stop();
            bannerView.release();
        }
    }

    public void onBackPressed() {
        // Back closes the first open layer in this order: bottom panel, bubble panel, gift wall,
        // emoji wall. Only when none is open does it finish the activity as a manual exit.
        if (bottomView != null && bottomView.getVisibility() == View.VISIBLE) {
            bottomView.resetView();
        } else if (bubblePresenter != null && bubblePresenter.getVisibility() == View.VISIBLE) {
            bubblePresenter.stop();
        } else if(isGiftWallShowing()) {
            hideKeyboardIfNeeded();
            if (giftWallDelegate != null) {
                giftWallDelegate.setLoading(true);
            }
        } else if(emojiManager != null && emojiManager.isVisible()) {
            emojiWallControl.dismiss();
        } else {
            FloatingViewManager.getInstance().setManualExit(true);
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance. A saved room replaces liveModel, and
     * creators also load the room managers.
     */
    public AudioRoomFragment restoreArguments(Bundle args) {
        if (args != null) {
            setCanScroll(args.getBoolean("CAN_SCROLL", false));

            LiveParcelableParam liveParam = (LiveParcelableParam) args.getParcelable("live_info");
            if(liveParam != null) {
                liveModel = liveParam.toLiveModel();
            }
            pendingAnnouncement = args.getBoolean("is_after_create", false);
        }

        if(liveModel != null && liveModel.isCreator()) {
            RoomManagerStore.Companion.getInstance().loadManagers();
        }

        RoomManager.ins().isPlayerRoomChat = true;
        return this;
    }

    public void resetEnterTime() {
        // Restarts stay timing and allows one more exit report, for when the same fragment shows a
        // new room.
        enterTime = System.currentTimeMillis();
        durationReported = false;
    }

    /**
     * Set from the "CAN_SCROLL" argument: whether the room page may be scrolled sideways.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * The operation bar at the bottom is hidden while the activity's side drawer is open.
     */
    public void setBottomVisible(boolean visible) {
        if (operView != null) {
            operView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After the network comes back the link state of the club room is fetched again.
     */
    public void refreshClubLink() {
        if (clubLinkManager != null) {
            clubLinkManager.requestLinkState();
        }
    }

    /**
     * Runs the staged view start-up for the current room again.
     */
    @Override
    public void initRoomViews() {
        if (liveModel != null) {
            prepareUiLoader();
        }
    }

    /**
     * The room-reload event re-enters the current room.
     */
    @Override
    public void onRoomReady() {
        if (liveModel != null) {
            refreshRoom(liveModel, false);
        }
    }

    private void hideKeyboardIfNeeded() {
        if (getActivity() != null && rootView != null) {
            hideSoftInput(getActivity(), rootView.getWindowToken());
        }
    }

    public void refreshRoom(LiveModel live, boolean openSideScreen) {
        // The commercial queue is refreshed even when live is null; chat sliding is enabled only
        // for "public" rooms, judged from the new room or else the current one.
        super.refreshCommercial(live);
        LiveModel slideLive = live != null ? live : liveModel;
        if (chatContainerView != null && slideLive != null) {
            chatContainerView.setSlideEnabled(TextUtils.equals(slideLive.live_type, "public"));
        }
        if(live == null) {
            return;
        }

        this.liveModel = live;
        RoomManager.ins().isPlayerRoomChat = true;
        // The entry source comes from the room's fromEntity or, if it has none, the unknown entry
        // from FromRegistry; the type is always 0.
        this.enterRoom(liveModel, live.fromEntity == null ? FromRegistry.INSTANCE.getUnknown().getServer() : live
                .fromEntity.getServer(), 0);
        if (openSideScreen) {
            openSideScreen();
        }
    }

    public void releaseClubLink() {
        // Unlike releaseClubLinkOnly, this also clears both callbacks and drops the manager
        // reference.
        if(clubLinkManager != null) {
            clubLinkManager.stop();
            clubLinkManager.setUiCallback(null);
            clubLinkManager.setPkCallback(null);
        }
        clubLinkManager = null;
    }

    private boolean canSendGift(int from) {
        long time = System.currentTimeMillis();
        // giftFreq is in seconds. Example: with giftFreq 2, a send 1500 ms after the last accepted
        // one is refused, and one 2000 ms after is accepted.
        if (time - lastGiftTime < RoomManager.ins().giftFreq * 1000) {
            ToastUtils.show(GlobalContext.getString(R.string.room_live_sendgifttoofast));
            return false;
        }
        lastGiftTime = time;
        // Requests with sendType 2 also close the keyboard.
        if (from == 2) {
            hideKeyboardIfNeeded();
        }
        return true;
    }


    private void initLinkAndEmoji() {
        if(liveModel != null) {
            // Only club rooms with a live activity get link and emoji support; the presenter and
            // EmojiManager are built once and reused, but the emoji manager gets the current room
            // on each entry.
            if (getActivity() == null || !liveModel.isAudioClub()) {
                return;
            }
            VideoManager.loginToLongTimeRoom(liveModel.id);
            clubLinkManager = ClubManager.getInstance().init(getActivity(), liveModel);
            clubLinkManager.setUiCallback(this);
            clubLinkManager.setPkCallback(this);
            if (clubManager == null) {
                clubManager = new ClubLinkPresenter(liveModel);
                clubManager.setView(this).attachAudienceView(new ClubSendGiftSelectView(activity));
            }
            AppLogger.info("initSimpleLink: mClubManage.init ");
            if (emojiManager == null) {
                emojiWallControl.setVisibility(View.VISIBLE);
                emojiManager = new EmojiManager(emojiWallControl);
                AppLogger.error("kimxx", "initSimpleLink: new EmojiManager");
            }
            emojiManager.setLiveModel(liveModel);
        }
    }

    public void releaseClubLinkOnly() {
        if(clubLinkManager != null) {
            clubLinkManager.stop();
        }
    }


    private boolean isPhoneBound() {
        // Channels exempt from phone binding count as bound, so they never see the bind dialog.
        if (ChannelConfig.isBindPhoneExempt()) {
            return true;
        }
        return UserManager.getInstance().hasPhone;
    }

    public void setFlowDispatchVisible(boolean visible) {
        if(flowDispatchView != null) {
            flowDispatchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setUnionEnterVisible(boolean visible) {
        if(unionEnterView != null) {
            unionEnterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    private void selectGift(int id) {
        // Closes the campaign sheet, opens the gift panel aimed at the creator and selects the
        // gift at the given position.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog = null;
        }
        showGiftPanelForCreator();
        if (giftWallDelegate != null) {
            giftWallDelegate.setSelectedGift(id);
        }

    }

    public void requestSlipUpGuide() {
        // The flag is kept so that observeKeyboardLayout can run the guide later if the UI is not
        // ready yet.
        slipUpPending = true;
        if (uiReady.get()) {
            showSlipUpGuide();
        }
    }

    public void showSlipUpGuide() {
        if (!slipUpPending) {
            return;
        }
        // The pending flag is cleared even when SlipManager says not to show the guide, so one
        // request runs at most once.
        slipUpPending = false;
        if (!SlipManager.getInstance().shouldShowSlipAnim()) {
            return;
        }
        SlipManager.getInstance().recordSlipAnimShown();

        final RelativeLayout slipLayout = (RelativeLayout) View.inflate(getContext(), R.layout.audio_slip_up, null);
        slipLayout.setVisibility(View.GONE);
        // The hint sits at the bottom of the room view, 100 dp tall.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 100.0F));
        layoutParams.gravity = Gravity.BOTTOM;
        roomView.addView(slipLayout, layoutParams);
        // The hint bounces up 10 dp twice per 2000 ms cycle; setRepeatCount(2) plays the cycle
        // three times, about 6 seconds in all.
        slipUpAnimator = ObjectAnimator.ofPropertyValuesHolder(slipLayout.findViewById(R.id.slip_up),
                PropertyValuesHolder.ofFloat("translationY", 0.0F, -DensityUtil.dpToPx(getContext(), 10.0F), 0.0F, -DensityUtil.dpToPx(getContext(), 10.0F), 0.0F, 0.0F)
        );
        slipUpAnimator.setDuration(2000);
        slipUpAnimator.setRepeatCount(2);
        slipUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (slipLayout != null) {
                    slipLayout.setVisibility(View.VISIBLE);
                }
                // While the hint is up, the operation bar is pushed 100 dp above the bottom so the
                // two do not overlap.
                if (operView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(operView.getContext(), 100f);
                    operView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // At the end the hint is removed, the bar's margin goes back to zero, and a 100 ms
                // animation from -100 dp to 0 slides the bar back down; errors here are only
                // logged.
                try {
                    if (slipUpAnimator != null) {
                        slipUpAnimator.removeAllListeners();
                    }
                    if (roomView != null && slipLayout != null) {
                        roomView.removeView(slipLayout);
                    }
                    if (operView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = DensityUtil.dpToPx(operView.getContext(), 0f);
                        operView.setLayoutParams(layoutParams);

                        PropertyValuesHolder viewAnimationY = PropertyValuesHolder.
                                ofFloat("translationY", -DensityUtil.dpToPx(operView.getContext(), 100f), 0f);
                        ObjectAnimator upAnimator = ObjectAnimator.ofPropertyValuesHolder(operView, viewAnimationY);
                        upAnimator.setDuration(100);
                        upAnimator.start();
                    }

                } catch(Exception e) {
                    AppLogger.error(e.getMessage());
                }
            }
        });
        slipUpAnimator.start();
    }

    public void cancelSlipUpGuide() {
        // Only a running animation is cancelled, and its listeners are removed right after.
        if (slipUpAnimator != null && slipUpAnimator.isRunning()) {
            slipUpAnimator.cancel();
            slipUpAnimator.removeAllListeners();
        }
    }

    public void showGiftWallLoading() {
        if (giftWallDelegate != null) {
            giftWallDelegate.setLoading(true);
        }
    }

    public void openSideScreen() {
        // Marks the side screen open and scrolls by a full screen width to the left, the position
        // the ACTION_UP logic treats as open.
        sideOpen = true;
        AudioRoomActivity.isForceEnter = true;
        EventBus.getDefault().post(new FlagHolder(true));
        scrollView.scrollTo(-DensityUtil.getScreenWidth(getActivity()), 0);
    }

    private void prepareUiLoader() {
        // Stops the old commercial queue and hides the chat until step five shows it again.
        if (commercialDelegate != null) {
            commercialDelegate.stop();
        }
        if (chatContainerView != null) {
            chatContainerView.setVisibility(View.INVISIBLE);
        }

        uiReady.set(false);
        // Clearing the queue drops steps left over from a previous room before the new ones are
        // added.
        uiLoadQueue.clear();
        AppLogger.debug("AudioRoom - prepareUiLoader: size = " + uiLoadQueue.size() + " , ready = " + uiReady.get());


        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p1");
                if (liveModel == null) {
                    return;
                }
                initUsersView(liveModel);
                if(clubLinkManager != null) {
                    // Step one builds the seat view and fills it from the link manager when one
                    // exists.
                    linkUsersView.onLinkSeatsUpdated(clubLinkManager.getLinkInfoList(), clubLinkManager.getLinkSeatList());
                }
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p2");
                if (liveModel == null) {
                    return;
                }
                // Step two builds the gift display layers and the notice, red-packet and
                // continuous-gift views.
                initCommercialView(liveModel);
                initFullScreenCommercial(liveModel);
                initSpineContainer(liveModel);
                initTitleNotice();
                initRedPacketNotice();
                initContinueGiftView();
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p3");
                if (liveModel == null) {
                    return;
                }
                // Step three builds the users row, contributor view and operation bar;
                // userLinkButton comes from the bar here.
                initUsersContainer(liveModel);
                initGiftContributor(liveModel);
                initOperContainer(liveModel);
                initAnnouncementEnter();
                initRoomInfoExtra();
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p4");
                if (liveModel == null) {
                    return;
                }
                // Step four needs views from earlier steps: the chat height uses the seat view and
                // operation bar, and the PK views use the seat view's bottom.
                initChatterView();
                initBottomView();
                initGiftWallDelegate(liveModel);
                initMessageManager();
                initPkViews();
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p5");
                if (liveModel == null) {
                    return;
                }
                observeKeyboardLayout();
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p6");
                if (liveModel == null) {
                    return;
                }
                // Step six asks the server for the favorite and lock states only after the UI is
                // ready.
                loadFavoriteState(liveModel.id);
                loadLockState(liveModel.id);
            }
        });

        uiLoadQueue.add(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("AudioRoom - p7");
                if (liveModel == null) {
                    return;
                }
                // Step seven runs last; initBanner uses the gift wall built in step four.
                initBubbleEntry(liveModel.id);
                initSuperAdmin();
                initBanner();
                initFlowDispatch();
                initUnionEnter();
                MxManager.getInstance().loadSwitch();
            }
        });

        AppLogger.debug("AudioRoom - onLiveInfoGotten:" + uiLoadQueue.size());
        Looper.getMainLooper();
        // 主线程空闲时逐个执行初始化任务
        Looper.myQueue().addIdleHandler(() -> runNextUiLoader());
    }

    private boolean runNextUiLoader() {
        AppLogger.debug("AudioRoom - queueIdle:" + uiLoadQueue.size());
        if (!uiLoadQueue.isEmpty()) {
            // Each step checks liveModel again when it runs, because the room can change between
            // idle passes.
            Runnable loader = uiLoadQueue.poll();
            if (null != loader) {
                loader.run();
            }
            return true;
        }

        return false;
    }

    private void initUsersView(LiveModel data) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.link_users_view_stub);
        // The 64 dp top margin is added only when the stub is first inflated, so reusing the view
        // does not add it again.
        if (viewStub == null) {
            linkUsersView = (AudioRoomLinkUsersView) rootView.findViewById(R.id.link_users_view);
        } else {
            linkUsersView = (AudioRoomLinkUsersView) viewStub.inflate();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkUsersView.getLayoutParams();
            params.topMargin += DimenUtil.dpToPx(64f);
            linkUsersView.setLayoutParams(params);
        }
        linkUsersView.setLiveModel(data);
        linkUsersView.getLayoutParams().height = linkUsersView.getViewHeight();
        // Each seat event first closes an open keyboard and then goes to the link manager, if one
        // exists.
        linkUsersView.setUnionContainerListener(new UnionSeatEventListener() {
            @Override
            public void onLinkInfoChanged(AudioLinkInfo audioLinkInfo, int position) {
                applyUnionVisibilityGuard();
                if(clubLinkManager != null) {
                    clubLinkManager.onLinkInfoChanged(audioLinkInfo, position);
                }
            }

            @Override
            public void onLinkInfoUpdate(AudioLinkInfo user) {
                applyUnionVisibilityGuard();
                if(clubLinkManager != null) {
                    clubLinkManager.onLinkInfoUpdate(user);
                }
            }

            @Override
            public void onSeatEvent(int exitFlag) {
                applyUnionVisibilityGuard();
                if(clubLinkManager != null) {
                    clubLinkManager.onSeatEvent(exitFlag);
                }
            }

            private void applyUnionVisibilityGuard() {
                if (isChatVisible) {
                    hideSoftInput(activity, roomView.getWindowToken());
                }
            }
        });
        if(clubLinkManager != null) {
            linkUsersView.onLinkSeatsUpdated(clubLinkManager.getLinkInfoList(), clubLinkManager.getLinkSeatList());
        }
    }

    private void initCommercialView(LiveModel data) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.room_commercial_delegate_stub);
        // The ABOVE rule is set only on first inflation; a reused view keeps its earlier layout.
        if (viewStub == null) {
            commercialDelegate = (CommercialDelegate) rootView.findViewById(R.id.room_commercial_delegate);
        } else {
            commercialDelegate = (CommercialDelegate) viewStub.inflate();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commercialDelegate
                    .getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.oper_container);
            commercialDelegate.setLayoutParams(params);
        }
        // The queue manager is tagged with the room id.
        GiftQueueManager mgr = new GiftQueueManager();
        mgr.setTag(data.id);

        // The delegate is set up with the new queue manager first, and resumed
        // afterwards.
        CommercialDelegate old = createCommercialDelegate(mgr, data);
        if (old != null) {
            old.resume();
        }

        commercialDelegate.start();
        commercialDelegate.resume();
        commercialDelegate.updateUsers(data.creator, UserManager.getInstance()
                .getUserModel());
        // The bottom margin is the chat height plus 33; for example, a chat height of 400 gives
        // 433.
        commercialDelegate.setBottomMargin(computeChatHeight() + 33);
    }

    private void initFullScreenCommercial(LiveModel data) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.full_screen_commercial_delegate_stub);
        if (viewStub == null) {
            fullScreenCommercialDelegate = (CommercialDelegate) rootView
                    .findViewById(R.id.full_screen_commercial_delegate);
        } else {
            fullScreenCommercialDelegate = (CommercialDelegate) viewStub.inflate();
        }
        GiftQueueManager mgr = new GiftQueueManager();
        mgr.setTag(data.id);

        // Same steps as the commercial view, except that the new delegate is started but not
        // resumed here.
        CommercialDelegate old = createFullScreenDelegate(mgr, data);
        if (old != null) {
            old.resume();
        }

        fullScreenCommercialDelegate.start();
        fullScreenCommercialDelegate.updateUsers(data.creator, UserManager.getInstance()
                .getUserModel());
    }

    private void initSpineContainer(LiveModel liveModel) {
        ViewStub spineStub = (ViewStub) rootView.findViewById(R.id.spine_container_stub);
        if (spineStub == null) {
            spineContainer = (SpineGiftView) rootView.findViewById(R.id.spine_container);
        } else {
            spineContainer = (SpineGiftContainer) spineStub.inflate();
        }
        // Sets the room kind and resumes the spine view before placing the sender view.
        spineContainer.setupRoomKind(1);
        spineContainer.onResume();
        showSpineSender(liveModel);
    }

    private void initTitleNotice() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.ll_live_title_stub);
        if (viewStub == null) {
            noticeView = (RoomNoticeView) rootView.findViewById(R.id.ll_live_title);
        } else {
            noticeView = (RoomNoticeView) viewStub.inflate();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noticeView
                    .getLayoutParams();
            // The notice sits below the users row; the rule is set only on first inflation.
            params.addRule(RelativeLayout.BELOW, R.id.users_container);
            noticeView.setLayoutParams(params);
        }
    }

    private void initRedPacketNotice() {
        redPacketNoticeView = (RedPacketNoticeView) rootView.findViewById(R.id.red_packet_notice);
        redPacketNoticeView.setLiveId(liveModel.id);
        // Old observers owned by this fragment are removed before observing again, so entering
        // another room does not add a second observer.
        ClubLiveDataHolder.getInstance().getRedPacketInfo().removeObservers(this);
        ClubLiveDataHolder.getInstance().getRedPacketInfo().observe(this,
                this::onRoomRedPacketChanged);
    }

    private void onRoomRedPacketChanged(RedPacketInfoEvent value) {
        // The notice updates only for an event about ClubManager's current room with at least one
        // packet; any other value, including null, hides it.
        if (value != null && TextUtils.equals(value.liveId, ClubManager.getInstance().getLiveId()) && value.count > 0) {
            if(redPacketNoticeView != null) {
                redPacketNoticeView.updateRedPacket(value.count, value.packetId, value.portrait, value.endTime, value.opened, value.sort);
            }
        } else {
            if(redPacketNoticeView != null) {
                redPacketNoticeView.setVisibility(View.GONE);
            }
        }
    }

    private void initContinueGiftView() {
        continueGiftEffectView = (ContinueGiftEffectView) rootView.findViewById(R.id.continueGiftEffectView);
    }

    private void initUsersContainer(LiveModel liveModel) {
        roomUsersView = (RoomUsersView) rootView.findViewById(R.id.users_container);
        // Clicks on more, back, favorite and room mode all go to onClick.
        roomUsersView.setRoomUsersModel(roomUsersHolder);
        roomUsersView.setLiveModel(liveModel);
        roomUsersView.setCreator(liveModel.creator);
        roomUsersView.setRoomInfo(liveModel.id, String.valueOf(liveModel.show_id));
        roomUsersView.setMoreClick(this);
        roomUsersView.setBackClick(this);
        roomUsersView.setFavoriteClick(this);
        roomUsersView.setChangeRoomModeClick(this);
        // A creator whose room has no tag gets the tag picker; any failure is only logged.
        try {
            if (liveModel.room_tag == null && liveModel.creator.id == UserManager.getInstance().getUid()) {
                RoomTagOptionDialog.Launcher.show(activity, liveModel.id, liveModel.room_tag, null);
            }
        } catch (Exception e) {
            AppLogger.error("判断 or 弹出标签选择框失败：" + e.getMessage());
        }
    }

    private void initGiftContributor(LiveModel liveModel) {
        giftContributorView = (UserGiftContributorThreeView) rootView.findViewById(R.id.user_gift_enter);
        giftContributorView.setUID(liveModel);
        giftContributorView.onShow();
    }

    private void initOperContainer(LiveModel liveModel) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.oper_container_stub);
        if (viewStub == null) {
            operView = (AudioRoomBaseOperView) rootView.findViewById(R.id.oper_container);
        } else {
            operView = (AudioRoomBaseOperView) viewStub.inflate();
        }
        operView.setData(liveModel);
        operView.setOnOperBtnClickListener(this);
        operView.onInitUserLink();
        operView.resetPkBtn();
        // Seat and emoji controls follow the club's state two, and the link button is bound to the
        // room and the club's current state.
        setClubLinkEnabled(AudioClubState.getInstance().isStateTwo());
        userLinkButton = operView.getAudioUserLinkBtn();
        userLinkButton.setBackground(null);
        userLinkButton.bindRoom(liveModel.id, AudioClubState.getInstance().getState());
        userLinkButton.setOnClickListener(this);
    }

    private void initChatterView() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.room_chatter_container_stub);
        if (viewStub == null) {
            chatContainerView = (AudioRoomChatContainerView) rootView
                    .findViewById(R.id.room_chatter_container);
        } else {
            // The view is looked up again by id after inflation, so the reference points at the
            // container with that id.
            chatContainerView = (AudioRoomChatContainerView) viewStub.inflate();
            chatContainerView = (AudioRoomChatContainerView) rootView
                    .findViewById(R.id.room_chatter_container);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatContainerView
                .getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.oper_container);
        chatContainerView.setLayoutParams(params);

        // 设置最大高度
        int maxHeight = computeChatHeight();
        // Example: with the bar's top at 1500 px, the seat view's bottom at 700 px and 25 dp equal
        // to 75 px, the maximum height is 725 px; without both views it stays computeChatHeight().
        if (linkUsersView != null && operView != null) {
            maxHeight = operView.getTop() - linkUsersView.getBottom() - (int) AndroidUnit.DP.toPx(25f);
        }
        if(chatContainerView != null) {
            chatContainerView.setMaxHeight(maxHeight);
        }

        chatContainerView.setOnClickListener(this);
        chatContainerView.setRoomChatterItemClickListener(this);
        // A touch on the inner list closes the chat input and returns false so scrolling
        // continues.
        chatContainerView.setInnerOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isChatVisible) {
                    hideSoftInput(activity, roomView.getWindowToken());
                    showNoticeLayout();
                    chatView.hideKeyboard();
                    isChatVisible = false;
                }
                return false;
            }
        });
        chatContainerView.setOnPageChangeCallback((position) -> onPageChanged(position));
        chatContainerView.setLiveId(getLiveType());
    }

    private void onPageChanged(int position) {
        // Moving to any page after the first closes the chat input and turns off the activity's
        // paging; back on page 0, paging returns unless the club is in state two.
        if (isChatVisible && position > 0) {
            hideSoftInput(activity, roomView.getWindowToken());
            showNoticeLayout();
            chatView.hideKeyboard();
            isChatVisible = false;
        }

        if (position > 0) {
            if (getActivity() instanceof AudioRoomActivity) {
                ((AudioRoomActivity) getActivity()).disableScroll();
            }
        } else {
            if(!AudioClubState.getInstance().isStateTwo() && getActivity() instanceof AudioRoomActivity){
                ((AudioRoomActivity) getActivity()).enableScrollIfMultiple();
            }
        }


    }


    private void initAnnouncementEnter() {
        View entry = rootView.findViewById(R.id.user_ann_enter);
        entry.setOnClickListener(this);
        entry.setVisibility(View.VISIBLE);
    }

    private void initRoomInfoExtra() {
        roomInfoExtraView = (TextView) rootView.findViewById(R.id.room_info_extra);
        roomInfoExtraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the creator in room mode 1 can edit game properties; a submit sends them
                // for RoomManager's room id, posts RoomInfo and tracks the save.
                if(liveModel != null
                        && liveModel.isCreator() && liveModel.roomMode == 1 && !ClickUtils.isFastDoubleClick(v) && getContext() != null){
                    GamePropertyHelper.Companion.showEditDialog(requireContext(), 1, (properties, isShare, shareText) -> {
                        ClubManager.getInstance().submitGameProperties(RoomManager.ins().roomId, properties, shareText);
                        EventBus.getDefault().post(new RoomInfo());
                        RoomTrackReporter.INSTANCE.reportGameSetSaveClick(liveModel.id, String.valueOf(liveModel.show_id));
                    }, ClubManager.getInstance().getLiveModel().gameInfo );
                }

            }
        });
        // The extra info line is shown only in room mode 1.
        roomInfoExtraView.setVisibility(ClubManager.getInstance().getRoomMode() == 1 ? View.VISIBLE : View.GONE);
        if (ClubManager.getInstance().getLiveModel() != null) {
            setGameInfoText(roomInfoExtraView, ClubManager.getInstance().getLiveModel().gameInfoStr);
        }
        // The first time a creator enters a mode-1 room, the tip chain starts: room-mode tip, then
        // game-select tip, then the more panel.
        if (GameRoomManager.isFirstEnterGameRoom() && RoomManager.isCreator() && ClubManager.getInstance().getRoomMode() == 1) {
            showGameChangeTip();
        }
        if (RoomManager.isCreator() && GameRoomManager.isFirstEnterRoomNewVersion()) {
            GameRoomManager.markFirstEnterRoomNewVersionDone();
        }

        // A creator in mode 1 who did not come from game settings gets default properties if none
        // are set, submitted with empty share text, and then the edit dialog, whose submit goes to
        // onSubmit.
        if (RoomManager.isCreator() && ClubManager.getInstance().getRoomMode() == 1 && liveModel != null && liveModel.fromEntity != null && !liveModel.fromEntity.equals(FromRegistry.INSTANCE.getGameSetting())) {
            if (liveModel.gameInfo == null || liveModel.gameInfo.isEmpty()) {
                liveModel.gameInfo = GameRoomManager.createDefaultGameProperties();
                ClubManager.getInstance().submitGameProperties(liveModel.id, liveModel.gameInfo, "");
            }

            GamePropertyHelper.Companion.showEditDialog(activity, 3, this, liveModel.gameInfo);
        }
    }

    private void initBottomView() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.share_set_edit_stub);
        if (viewStub == null) {
            bottomView = (AudioRoomWithBottomView) rootView.findViewById(R.id.share_set_edit);
        } else {
            bottomView = (AudioRoomWithBottomView) viewStub.inflate();
        }
        // A click anywhere on the bottom panel resets it; its callback hides it and brings the
        // link button back.
        bottomView.setOnClickListener(this::onBottomClick);
        bottomView.setCallBack(this::hideBottomView);
    }

    private void onBottomClick(View v) {
        if (bottomView != null) {
            bottomView.resetView();
        }
    }

    private void hideBottomView() {
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (userLinkButton != null) {
            userLinkButton.setVisibility(View.VISIBLE);
        }
    }

    private void initGiftWallDelegate(LiveModel liveModel) {
        ViewStub giftWallDelegateStub = (ViewStub) rootView.findViewById(R.id.giftwall_delegate_stub);
        if(giftWallDelegateStub == null) {
            giftWallDelegate = (GiftWallView) rootView.findViewById(R.id.giftwall_delegate);
        } else {
            giftWallDelegate = (GiftWallDelegate) giftWallDelegateStub.inflate();
        }

        // Configures the wall for this room and this fragment as listener; loading is turned off
        // right after init.
        giftWallDelegate.init(new GiftWallDelegate.Builder(getContext())
                .setWidthDivisor(4)
                .setHeightDivisor(2)
                .setTopMargin(R.drawable.indicator_giftwall_selector)
                .setBottomMargin(R.color.business_giftwall_item_color)
                .setTabKey("gift_wall_room")
                .setSliderPadding(liveModel.creator.id)
                .setUserId(liveModel.id)
                .setRoomId("" + liveModel.show_id)
                .setSliderMode(R.color.business_giftwall_color)
                .setListener(this));
        giftWallDelegate.setLoading(false);

        // Club rooms put the receiver selector under the wall.
        if (clubManager != null) {
            giftWallDelegate.setBottomView(clubManager.getAudienceView().getView());
        }
    }

    private void initMessageManager() {
        if (redPacketMsgManager == null) {
            redPacketMsgManager = new RoomMsgPopPresenter(this);
            redPacketMsgManager.register();
        }
    }

    private void initPkViews() {
        if (rootView == null) {
            return;
        }
        int linkUsersBottom = 0;
        if (linkUsersView != null) {
            // Example: with the seat view's bottom at 900 px, 120 dp equal to 360 px and a 72 px
            // status bar, the PK offset is 468 px; without a seat view it is 0.
            linkUsersBottom = linkUsersView.getBottom() - DensityUtil.dpToPx(getContext(), 120f) - DensityUtil.getStatusBarHeight(getContext());
        }

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.audio_room_pk_container_stub);
        if (stub == null) {
            pkNewView = (AudioRoomPkNewView) rootView.findViewById(R.id.audio_room_pk);
        } else {
            pkNewView = (AudioRoomPkNewView) stub.inflate();
        }
        pkNewView.setDefaultOffset(linkUsersBottom);
        pkNewView.reset();
        // When the countdown ends, the bar is reset and the result is requested; when the enter
        // animation ends, the bar is shown.
        pkNewView.setCountDownAction(this::onPkCountDown);

        pkEnterAnimView = (AudioRoomPkEnterAnimView) rootView.findViewById(R.id.audio_room_pk_enter_anim);
        pkEnterAnimView.setVisibility(View.GONE);
        pkEnterAnimView.setPkEnterAnimEndListener(this::onPkEnterAnimEnd);

        pkFirstKillTipView = (AudioRoomPkFirstKillTipView) rootView.findViewById(R.id.audio_room_pk_fk_tip);
        pkFirstKillTipView.setVisibility(View.GONE);
    }

    private Unit onPkCountDown(String pkId) {
        if (pkNewView != null) {
            pkNewView.reset();
        }
        loadPkResult(pkId);
        // Returns null because the Kotlin callback expects Unit.
        return null;
    }

    private void onPkEnterAnimEnd() {
        // The bar is shown only if the chat input is closed; the rank model is posted either way.
        if (pkNewView != null && !isChatVisible) {
            pkNewView.show();
        }
        Dispatcher.Companion.getInstance().post(RoomPkManager.getInstance().getRankModel());
    }

    private void initBubbleEntry(String liveId) {
        bubbleEntryView = (BubbleEntryView) rootView.findViewById(R.id.game_enter);
        bubblePresenter = new GameBubblePresenter(this, liveId);
        bubblePresenter.canShow();
    }

    private void initSuperAdmin() {
        if (superAdminEnterView == null) {
            superAdminEnterView = (TextView) rootView.findViewById(R.id.super_admin_mgr_room);
        }
        superAdminEnterView.setOnClickListener(this);
        // The view and presenter are reused across entries. The listener is set before the fetch,
        // so the answer reaches onSuperChanged.
        if (superAdminManager == null) {
            superAdminManager = new SuperAdminPresenter();
        }
        superAdminManager.setListener(this);
        superAdminManager.fetchPermission();
    }

    private void initBanner() {
        bannerView = (RoomBannerView) rootView.findViewById(R.id.room_banner);
        bannerView.setVisibility(View.VISIBLE);
        // Fresh users who have not recharged see a first-charge label on the wall's charge button;
        // this needs the gift wall from step four.
        if(WalletManager.Companion.getInstance().getFirstRechargeLiveData().getValue() != null
                && ((FirstRechargeResult) WalletManager.Companion.getInstance().getFirstRechargeLiveData().getValue()).getFreshUser()){
            giftWallDelegate.setBottomViewChargeText("首充有礼");
        }
        bannerView.loadBanners();
        bannerView.setOnBannerClickListener((position, item) -> {
            // A first-charge banner is tracked and opens the charge flow; any other banner is
            // tracked with a 1-based position and opens its URL in a campaign sheet, closing any
            // earlier sheet.
            if (item.isFirstCharge) {
                TrackFirstPayClick firstPayClick = new TrackFirstPayClick();
                Trackers.getInstance().sendTrackData(firstPayClick);
                ServiceCenter.get(MessageService.class).send(activity, "live");
            } else {
                TrackLiveAdvClick click = new TrackLiveAdvClick();
                click.pos = position + 1;
                click.id = "" + item.id;
                Trackers.getInstance().sendTrackData(click);
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                    bottomSheetDialog = null;
                }
                bottomSheetDialog = CampaignUrlHandler.handleUrl(getActivity(), item.jmp_url, campaignListener);
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.show();
                }
            }
            return null;
        });
    }

    private void initFlowDispatch() {
        flowDispatchView = rootView.findViewById(R.id.iv_flow_dispatch);
        flowDispatchView.setOnClickListener(this);
        // The button starts hidden; the server answer sets both the button and the activity's
        // drawer, and errors leave it hidden.
        setFlowDispatchVisible(false);

        if(liveModel != null) {
            RoomFlowDispatchSwitchApi.INSTANCE.fetchSwitchState(liveModel.id).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    applyFlowDispatch((RoomFlowDispatchSwitchModel)o);
                }

                public void applyFlowDispatch(RoomFlowDispatchSwitchModel model) {
                    if(model != null) {
                        setFlowDispatchVisible(model.is_attract());
                        if (getActivity() != null
                                && !getActivity().isFinishing() && getActivity() instanceof AudioRoomActivity) {
                            ((AudioRoomActivity)getActivity()).setDrawerEnabled(model.is_attract());
                        }
                    } else{
                        setFlowDispatchVisible(false);
                    }
                }
            });
        }
    }

    private void initUnionEnter() {
        unionEnterView = rootView.findViewById(R.id.btn_room_union_enter);
        unionEnterView.setOnClickListener(this);
        setUnionEnterVisible(false);
        if(liveModel == null) {
            return;
        }

        SwitchNetManager.fetchGuildId(liveModel.id).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error hides the entry and sets unionId to -1, so clicks do nothing.
                setUnionEnterVisible(false);
                unionId = -1;
            }

            @Override
            public void onNext(Object o) {
                applyUnionVisibility((Integer)o);
            }

            public void applyUnionVisibility(Integer unionIdT) {
                // Positive ids show the entry; any other value hides it, but is still stored.
                setUnionEnterVisible(unionIdT > 0);
                unionId = unionIdT;
            }
        });
    }

    private void showGiftPanelForCreator() {
        // The wall is shown for every room; only club rooms with a creator also aim the gift at
        // the creator, which resets the link model first, and send tracking.
        showGiftPanelHidden();
        if (liveModel != null && liveModel.creator != null && clubManager != null) {

            clubManager.resetLinkModel();

            ReqExtraParam params = clubManager.buildHostParam(liveModel.creator);
            clubManager.applyLinkParam(params, true);

            trackGiftBox();

            // The tracking records whether the first-kill tip was visible when the gift box
            // opened.
            RoomPkTracker.trackGiftBoxClick(pkFirstKillTipView != null && pkFirstKillTipView.getVisibility() == View.VISIBLE ? "yes" : "no");
        }
    }

    private void trackGiftBox() {
        TrackGiftBox track = new TrackGiftBox();
        track.obj_id = liveModel.id;
        // An unknown creator is tracked as an empty uid.
        track.obj_uid = liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id);
        track.enter = GiftWallEnterSource.getEnter("gift_wall_room");
        Trackers.getInstance().sendTrackData(track);
    }

    private void showMorePanel() {
        if (liveModel == null) {
            return;
        }

        ShareTracker.trackShareClick(liveModel.id, "room_more");

        DMGT.showMoreDialog(activity, liveModel, "pub", shareCount, false);
    }

    private void showMusicPanel() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            // View type 3 is the music panel and 5 the PK panel; applyPkRank closes the panel when
            // its type is 5.
            bottomView.updateView(3, liveModel);
        }
    }

    private void showPkPanel() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.updateView(5, liveModel);

            RoomPkTracker.trackAssignMatchShow(ClubManager.getInstance().getLiveId(), ClubManager.getInstance().getShowId());
        }
        // The PK tab click is tracked even when the bottom panel is not built.
        RoomPkTracker.trackPkTabClick(ClubManager.getInstance().getLiveId(), ClubManager.getInstance().getShowId());
    }

    private void trackBubbleClick() {
        if (liveModel == null) {
            return;
        }
        TrackBubbleClick click = new TrackBubbleClick();
        click.live_id = liveModel.id;
        click.show_id = "" + liveModel.show_id;
        Trackers.getInstance().sendTrackData(click);
    }

    public void showSpineSender(LiveModel liveModel) {
        if (null != spineContainer && null != liveModel) {
            // The sender view is placed only when both the spine view and a room exist.
            spineContainer.setSpineSenderViewPosition(118);
        }
    }

    public void playSpineEffect() {
        if (spineContainer != null) {
            spineContainer.onResume();
        }
    }

    private void showMultiAnnouncement() {
        // Shown at most once, and only to the creator after the room was just created.
        if (pendingAnnouncement && liveModel != null && liveModel.isCreator()) {
            MultiAnnouncementDialog.Companion.show(getContext());
            pendingAnnouncement = false;
        }
    }

    private void loadFavoriteState(String uid) {
        // Called with the room id; on success the cached flag becomes true only for state 1, and a
        // failed reply shows its error message.
        FavoriteModelImpl.getFavoriteState(UserManager.getInstance().getUid(), uid, null).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.debug("FavoriteGetState.onFail():" + e.getMessage());
            }

            @Override
            public void onNext(Object t) {
                applyFavoriteState((ModelHttpResponse) t);
            }

            public void applyFavoriteState(ModelHttpResponse<FavoriteGetState> data) {
                AppLogger.debug("FavoriteGetState.onSuccess():" + data);
                if (data != null && data.getData() != null) {
                    FavoriteGetState state = data.getData();
                    if (!state.isSuccess()) {
                        ToastUtils.show(state.error_msg);
                    } else {
                        liveModel.isFavorite = (state.state == 1);
                    }
                }
            }
        });
    }

    private void setFavorite(boolean right,final FavoriteEvent.From type) {
        if (liveModel == null) {
            return;
        }
        // Sends 1 to favorite and 0 to unfavorite. On success the cached flag follows the server
        // state, a toast confirms it, and the users view is refreshed.
        FavoriteModelImpl.setFavoriteState(UserManager.getInstance().getUid(), liveModel.id, right ? 1 : 0, null).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {

            @Override
            public void onError(Throwable e) {
                AppLogger.debug("FavoriteSetState.onFail():" + e.getMessage());
            }

            @Override
            public void onNext(Object t) {
                applyFavoriteResult((ModelHttpResponse) t);
            }

            public void applyFavoriteResult(ModelHttpResponse<FavoriteSetState> data) {
                AppLogger.debug("FavoriteSetState.onSuccess():" + data.errorMessage);
                if (data != null && data.getData() != null) {
                    FavoriteSetState state = data.getData();
                    if (!state.isSuccess()) {
                        ToastUtils.show(state.error_msg);
                        return;
                    }
                    liveModel.isFavorite = (state.state == 1);
                    if (liveModel.isFavorite) {
                        ToastUtils.show(getResources().getString(
                                R.string.favorite_success));
                    } else {
                        ToastUtils.show(getResources().getString(
                                R.string.favorite_cancel_success));
                    }

                    if (roomUsersView != null) {
                        roomUsersView.setLiveModel(liveModel);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        // The room id is read before tracking moves to a background thread, so the tracking uses
        // the room that was clicked.
        String liveId = liveModel.id;
        ThreadUtil.INST.execute(() -> trackFavoriteClick(right, type, liveId));
    }

    private static void trackFavoriteClick(boolean right, FavoriteEvent.From type, String liveId) {
        LiveTracker.trackCollectionClick(right, type, liveId);
    }

    private void loadLockState(String uid) {
        // A successful reply sets isLock from whether a password exists and posts a
        // RoomActionEvent, with an empty target and "lock" only when locked.
        LockRoomModel.getRoomPsw(UserManager.getInstance().getUid(), uid, null).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.debug("GetRoomPsw.onFail():" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                applyLockState((ModelResponseHandler) o);
            }

            public void applyLockState(ModelResponseHandler<GetRoomPsw> data) {
                AppLogger.debug("GetRoomPsw.onSuccess():" + data);
                if (data != null && data.getModel() != null) {
                    GetRoomPsw down = data.getModel();
                    if (!down.isSuccess()) {
                        ToastUtils.show(down.error_msg);
                        return;
                    }

                    liveModel.isLock = down.hasPsw();
                    EventBus.getDefault().post(new RoomActionEvent(0, "", liveModel.isLock ? "lock" : ""));
                }
            }
        });
    }

    private void handleLockRequest(LockRoomRequestEvent event) {
        if (event == null) {
            return;
        }

        // The bottom panel is reset before any lock dialog opens.
        if (bottomView != null) {
            bottomView.resetView();
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The uid and room id are captured when the dialog opens, so a later confirmation acts
            // on that room.
            final int uid = UserManager.getInstance().getUid();
            final String liveId = liveModel.id;
            // Locking and changing both take a 6-digit password and send it only when it is not
            // empty; unlocking sends an empty password after a confirm dialog.
            if (event.type == LockRoomRequestEvent.Type.LOCK) {
                IkPasswordInputDialog passwordInputDialog = new IkPasswordInputDialog(activity);
                passwordInputDialog.setTitle(R.string.room_lock_title);
                passwordInputDialog.setPasswordLength(6);
                passwordInputDialog.setActionButton("确定", (dialog, pwd) -> {
                    onLockPasswordConfirmed(uid, liveId, dialog, pwd);
                });
                passwordInputDialog.show();
            } else if (event.type == LockRoomRequestEvent.Type.CHANGE) {
                IkPasswordInputDialog passwordInputDialog = new IkPasswordInputDialog(activity);
                passwordInputDialog.setTitle(R.string.room_clock_title);
                passwordInputDialog.setPasswordLength(6);
                passwordInputDialog.setActionButton("更改密码", (dialog, pwd) -> {
                    onChangePasswordConfirmed(uid, liveId, dialog, pwd);
                });
                passwordInputDialog.show();
            } else if (event.type == LockRoomRequestEvent.Type.UNLOCK) {
                new IkAlertDialog.Builder(activity).setMessage("你是否确认解锁房间？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> onUnlockConfirmed(uid, liveId, dialog, which))
                        .show();
            }
        }
    }

    private static void onLockPasswordConfirmed(int uid, String liveId, DialogInterface di, String pwd) {
        AppLogger.debug("Lock audio room");
        if (!TextUtils.isEmpty(pwd)) {
            RoomMessageSender.setRoomPassword(uid,liveId,pwd);
        }

        di.dismiss();
    }

    private static void onChangePasswordConfirmed(int uid, String liveId, DialogInterface di, String pwd) {
        AppLogger.debug("change lock audio room");
        if(!TextUtils.isEmpty(pwd)) {
            RoomMessageSender.setRoomPassword(uid,liveId,pwd);
        }

        di.dismiss();
    }

    private static void onUnlockConfirmed(int uid, String liveId, DialogInterface di, int which) {
        AppLogger.debug("lockAudioRoom():pwd = null");
        // An empty password is the value this code sends to unlock.
        RoomMessageSender.setRoomPassword(uid,liveId,"");
    }

    public void copyVoiceAssets() {
        // The worker is unsubscribed in finally, so it is released even if the copy throws.
        final rx.Scheduler.Worker worker = rx.schedulers.Schedulers.io().createWorker();
        worker.schedule(() -> {
            try {
                copyVoiceAssetsNow();
            } finally {
                worker.unsubscribe();
            }
        });
    }

    private static void copyVoiceAssetsNow() {
        AssetCopier.copyAssetDirectory("voice",
                AudioDirUtil.getVoiceDir());
    }

    private void showPlaylist() {
        // A new dialog is built once, with its volume set; after that the same one is shown again,
        // with tracking, only when it is not already open.
        if (playlistDialog == null || !playlistDialog.isShowing()) {
            if (playlistDialog == null) {
                playlistDialog = new AudioRoomPlaylistDialog(getContext());
                playlistDialog.initVolume();
            }
            playlistDialog.show();
            TrackLiveMusic trackLiveMusic = new TrackLiveMusic();
            trackLiveMusic.live_type = "radio";
            trackLiveMusic.live_id = getLiveType();
            Trackers.getInstance().sendTrackData(trackLiveMusic);
        }
    }

    public void showSoundConsole() {
        // Each call builds a new sheet. Confirming maps the selected item to effect parameters,
        // applies them to the link if a manager exists, closes the sheet and tracks the change.
        final AudioSoundConsoleView view = new AudioSoundConsoleView(getActivity());
        final IkBottomSheetDialog bottomSheetDialog = new IkBottomSheetDialog(getActivity());
        view.setOnItemClickListener(new AudioSoundConsoleView.SoundConsoleListener() {
            @Override
            public void onConfirm(int selected) {
                String params = LiveTypeUtil.getAudioEffectParams(selected);
                if (clubLinkManager != null) {
                    clubLinkManager.setLinkAudioEffect(params);
                }

                bottomSheetDialog.dismiss();
                TrackRadioMixerChange trackMixerChange = new TrackRadioMixerChange();
                trackMixerChange.live_id = liveModel.id;
                trackMixerChange.id = params;
                Trackers.getInstance().sendTrackData(trackMixerChange);
            }

            @Override
            public void onContainerClick() {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }


    private void updateMuteByVolume(int value) {
        if (operView != null) {
            // Zero mutes the operation bar's audio button; any other value unmutes it.
            operView.setAudioMute(value == 0);
        }
    }

    private void showMxPop() {
        // The pop-up shows only when MxManager allows it; it is created once and anchored to the
        // operation bar.
        if (!MxManager.getInstance().isPopCanShow()) {
            return;
        }
        if (mxPopView == null) {
            mxPopView = new RoomMxPopView(getActivity2());
        }
        mxPopView.show(getAnchorView());
    }

    private void showPkTipPop() {
        if (pkTipPopView == null) {
            pkTipPopView = new AudioRoomPkTipPopView(getActivity2());
        }
        // The tip is created once but shown only when the bar has a PK button.
        if (operView != null && operView.getAudio_room_pk_btn() != null) {
            pkTipPopView.showAtAnchor(operView.getAudio_room_pk_btn());
        }
    }

    private void dismissPkResult() {
        if (pkResultDialog != null && pkResultDialog.isShowing()) {
            pkResultDialog.dismiss();
        }
    }

    /**
     * @param data
     * @param showAnim 是否展示进入动画
     * @param statusChange 状态变化转变为页面展示
     */
    private void applyPkRank(RoomPkRankModel data, boolean showAnim, boolean statusChange) {
        // Without the PK views or data, or before the UI is ready, nothing happens. Page-show
        // tracking is skipped when the call comes from a layout state change.
        if (pkNewView == null || data == null || pkEnterAnimView == null) {
            return;
        }
        if (!uiReady.get()) {
            return;
        }

        if(!statusChange) {
            RoomPkTracker.trackPkPageShow();
        }

        // Any result dialog is closed, and an open PK bottom panel is reset.
        dismissPkResult();

        if (bottomView != null && bottomView.viewType == 5) {
            bottomView.resetView();
        }

        // && binds tighter than ||: the enter animation is scheduled 500 ms later when both PK
        // views are hidden, or whenever showAnim is true. Removing the callback first leaves only
        // one pending.
        if (pkNewView.getVisibility() != View.VISIBLE && pkEnterAnimView.getVisibility() != View.VISIBLE || showAnim) {
            pkEnterAnimView.removeCallbacks(hidePkEnterAction);
            pkEnterAnimView.postDelayed(hidePkEnterAction, 500);
        }

        // An already visible bar gets the new data through the Dispatcher; the operation bar
        // always gets it.
        if (pkNewView.getVisibility() == View.VISIBLE) {
            Dispatcher.Companion.getInstance().post(data);
        }

        if (operView != null) {
            operView.showPkRank(data);
        }
        if(data.info != null && data.info.pk_base_info != null) {
            // The first-kill tip appears only when the remaining seconds are above zero.
            if(data.info.pk_base_info.first_kill_sec > 0) {
                pkFirstKillTipView.show(data.info.pk_base_info.first_kill_sec);
            }
        }
    }

    private Runnable hidePkEnterAction = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after applyPkRank schedules it and starts the enter animation; its end
            // handler then shows the bar.
            pkEnterAnimView.playEnterAnimation();
        }
    };

    private void loadPkResult(String pkId) {
        // An error shows a toast; a result is wrapped in a new rank model so that showPkResult can
        // check it.
        pkSubscription = AudioRoomPkNetManager.getPkResult(pkId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show("pk查询结果出错");
                AppLogger.error("pk查询结果出错 " + e);
            }

            @Override
            public void onNext(Object o) {
                applyPkResult((PkResultModel) o);
            }

            public void applyPkResult(PkResultModel model) {
                RoomPkRankModel rankModel = new RoomPkRankModel();
                rankModel.info = model.data;
                showPkResult(rankModel);
            }
        });
    }

    private void showPkResult(RoomPkRankModel data) {
        try {
            // Incomplete data, a missing winning room, or a false result from tryAddSentId for
            // this PK id ends the call after a log entry.
            if (data == null ||
                    data.info == null || data.info.pk_base_info == null || data.info.pk_result_info == null
                    || TextUtils.isEmpty(data.info.pk_result_info.win_liveid) || !RoomPkManager.getInstance().tryAddSentId(data.info.pk_base_info.pk_id)) {
                AppLogger.error("pk结果展示出错 json:" + (data == null ? "null" : SafeJsonUtils.toJson(data)));
                return;
            }
            if (pkNewView != null) {
                pkNewView.reset();
            }
            if (pkFirstKillTipView != null && pkFirstKillTipView.getVisibility() == View.VISIBLE) {
                pkFirstKillTipView.hide();
            }
            // Resets the bar and hides the first-kill tip, then builds a new result dialog for
            // each result; any exception is logged.
            pkResultDialog = new AudioRoomPkResultDialog(getContext());
            pkResultDialog.showResult(data);
            pkResultDialog.show();
        } catch (Exception e) {
            AppLogger.error("pk结果展示出错 " + e);
        }
    }

    private void showGameChangeTip() {
        GameRoomChangeTipPopView tip = new GameRoomChangeTipPopView(getActivity2());
        // Closing this tip opens the game-select tip, and closing that one opens the more panel.
        tip.setOnDismissListener(() -> {
            showGameSelectTip();
        });
        if (roomUsersView != null && roomUsersView.getChangeRoomModeView() != null) {
            tip.showAtParent(roomUsersView.getChangeRoomModeView());
        }
    }

    private void showGameSelectTip() {
        GameRoomSelectTipPopView tip = new GameRoomSelectTipPopView(getActivity2());
        tip.setOnDismissListener(() -> {
            showMorePanel();
        });
        if (roomUsersView != null && roomUsersView.getImgMoreView() != null) {
            tip.showAtParent(roomUsersView.getImgMoreView());
        }
    }

    @Override
    public void onLiveModelChanged(LiveModel liveModel) {
        // The background and ClubManager are updated first; mode 0 also posts RoomInfo. The game
        // info refresh is posted onto the view so it runs on its thread.
        EventBus.getDefault().post(new RoomBgData(liveModel.id, liveModel.bg));
        ClubManager.getInstance().setLiveModel(liveModel);
        if(liveModel.roomMode == 0) {
            EventBus.getDefault().post(new RoomInfo());
        }

        if (roomInfoExtraView == null) {
            return;
        }
        roomInfoExtraView.post(() -> refreshGameInfo(liveModel));
    }

    private void refreshGameInfo(LiveModel liveModel) {
        // With no game info text the line is left as it is; otherwise it shows only in mode 1,
        // with the text updated.
        if (roomInfoExtraView != null && liveModel != null && !TextUtils.isEmpty(liveModel.gameInfoStr)) {
            if (liveModel.roomMode == 1) {
                setGameInfoText(roomInfoExtraView, liveModel.gameInfoStr);
            }
            roomInfoExtraView.setVisibility(liveModel.roomMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSubmit(List<RoomGameProperty> roomGameProperty, boolean stateUpdate, String callback) {
        // RoomInfo is posted even when no room is loaded; the properties are sent only with a
        // room.
        EventBus.getDefault().post(new RoomInfo());

        if (liveModel == null) {
            return;
        }
        ClubManager.getInstance().submitGameProperties(liveModel.id, roomGameProperty, callback);
    }

    private void setGameInfoText(TextView textView, String gameInfo) {
        if (textView == null || TextUtils.isEmpty(gameInfo)) {
            return;
        }
        // The view is marked selected at once, and the text is set 100 ms later.
        textView.setSelected(true);
        textView.postDelayed(() -> setDelayedText(textView, gameInfo), 100);
    }

    private static void setDelayedText(TextView textView, String gameInfo) {
        textView.setText(gameInfo);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Every finger-down closes an open chat input. Returning false once scrollView exists
            // records the start point without taking the gesture.
            if (isChatVisible) {
                hideSoftInput(activity, roomView.getWindowToken());
                showNoticeLayout();
                chatView.hideKeyboard();
                isChatVisible = false;
            }
            if (scrollView == null) {
                return true;
            } else {
                scrollStartX = scrollView.getScrollX();
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (scrollView == null) {
                return true;
            }
            if (e1 != null && e2 != null) {
                // The delta is positive when the finger moves left. Example on a 1080 px screen:
                // starting near 0, moving right 400 px gives -400, which opens the side screen;
                // moving left is clamped to 0.
                float delta = e1.getX() - e2.getX();
                int intDelta = (int) delta;

                double scrollX = Math.abs(scrollStartX);
                boolean wasClosed = scrollX > (0.6 * screenWidth);
                // Starting from -1080, moving left 300 px gives 300 - 1080 = -780, which closes
                // the side screen; Math.min keeps the position at zero or below.
                if (wasClosed) { // was closed on ACTION_DOWN
                    intDelta = intDelta - screenWidth;
                }
                int x = Math.min(intDelta, 0);
                scrollView.scrollTo(x, 0);
            }
            return true;
        }
    }

    public void openVipPage() {
        // Tracks the click and opens the VIP web page with the room id as a parameter; nothing
        // happens without a room.
        if(liveModel != null) {
            TrackGiftContributionVipIcon vipIconTrack = new TrackGiftContributionVipIcon();
            vipIconTrack.live_id = liveModel.id;
            vipIconTrack.show_id = String.valueOf(liveModel.show_id);
            vipIconTrack.from = "gift_wall";
            Trackers.getInstance().sendTrackData(vipIconTrack);
            RequestParams params = new RequestParams(H5Url.VIP.getUrl(), false);
            params.addParam("live_id", liveModel.id);
            WebKitParam param = new WebKitParam(params.buildUrl());
            InKeWebActivity.openLink(getContext(), param);
        }
    }

    public void onEventMainThread(ClubMicStateEvent event) {
        // Opening the mic turns off the activity's paging unless a page scroll is in progress;
        // every other case re-enables paging when there are several pages.
        this.setClubLinkEnabled(event.isOpen());

        if(getActivity2() != null && getActivity2() instanceof AudioRoomActivity) {
            if (event.isOpen() && !((AudioRoomActivity) getActivity2()).isPageScrolling) {
                ((AudioRoomActivity) getActivity2()).disableScroll();
            } else {
                ((AudioRoomActivity) getActivity2()).enableScrollIfMultiple();
            }

        }
    }

    public void onEventMainThread(ExitRoomEvent event) {
        // An exit event runs exitRoom, which clears pending handler work and releases ClubManager.
        exitRoom();
        AppLogger.debug("FloatingView", "退出房间");
        AppLogger.debug("FloatingView", "FloatingView is no show！");
    }

    public void onEventMainThread(LiveInfoEvent event) {
        // The room-info event opens the bottom panel as type 1 and hides the link button; the
        // live-model event below uses type 4.
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.updateView(1, event.liveInfo);

            if(userLinkButton != null) {
                userLinkButton.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(LiveModelEvent event) {
        AppLogger.debug("onEventMainThread():LockRoomEvent = " + event.liveModel);
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.updateView(4, event.liveModel);
            if(userLinkButton != null) {
                userLinkButton.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(LockRoomRequestEvent event) {
        AppLogger.debug("onEventMainThread():LockRoomRequestEvent = " + event.type);
        handleLockRequest(event);
    }

    public void onEventMainThread(RoomActionEvent event) {
        if (event == null) {
            return;
        }

        // A non-empty target is shown as a toast even when the action failed; only a successful
        // action changes the cached lock flag and refreshes the users view.
        if (!TextUtils.isEmpty(event.target)) {
            ToastUtils.show(event.target);
        }

        if (!event.isSuccess()) {
            return;
        }

        if (event.isLock()) {
            liveModel.isLock = true;
        } else if (event.isClear()) {
            liveModel.isLock = false;
        }

        if (roomUsersView != null) {
            roomUsersView.setLiveModel(liveModel);
        }
    }

    public void onEventMainThread(FavoriteEvent event) {
        if (liveModel == null) {
            return;
        }
        // Favorite requests from elsewhere go through the same server call as the favorite button.
        setFavorite(event.isFavorite, event.from);
    }

    public void onEventMainThread(OpenGiftPanelEvent event) {//开启礼物面板
        // Needs the operation bar, so it does nothing before start-up step three.
        if (event != null && operView != null) {
            showGiftPanelForCreator();
        }
    }

    public void onEventMainThread(PlaylistEmptyEvent event) {
        // An empty playlist resets the panel and opens the playlist dialog; a no-op event opens
        // the sound console instead.
        if (bottomView != null) {
            bottomView.resetView();
        }
        if (event != null) {
            showPlaylist();
        }
    }

    public void onEventMainThread(PlaylistNoopEvent event) {
        if (bottomView != null) {
            bottomView.resetView();
        }
        if (event != null) {
            showSoundConsole();
        }
    }

    public void onEventMainThread(PlaylistIndexEvent event) {
        if(event == null) {
            return;
        }
        // An index of 0 mutes the bar's audio button.
        updateMuteByVolume(event.index);
    }

    public void onEventMainThread(PlaylistStateEvent event) {
        // When playback starts and a link sender exists, muteUser is called with the "self"
        // target.
        if (event != null && event.playing) {
            LinkSender sender = ClubManager.getInstance().getLinkSender();
            if (sender == null) {
                return;
            }
            sender.muteUser(0, "self", 0);
        }
    }

    public void onEventMainThread(EmptyModel event) {
        if (event == null) {
            return;
        }
        // Shows the Mx pop-up if MxManager allows it.
        showMxPop();
    }

    public void onEventMainThread(PkRankHolder event) {
        // Rank updates from the bus neither force the enter animation nor count as a state change.
        applyPkRank(event.rankModel, false, false);
    }

    public void onEventMainThread(PkRankEmptyHolder event) {
        showPkTipPop();
    }

    public void onEventMainThread(com.quavatro.cyvozo.business.room.event.LiveModelEvent event) {
        if (event == null || event.getLiveModel() == null) {
            return;
        }
        // Updates for any room other than ClubManager's current one are ignored.
        if (!TextUtils.equals(event.getLiveModel().id, ClubManager.getInstance().getLiveId())) {
            return;
        }
        ClubManager.getInstance().setLiveModel(event.getLiveModel());
        onLiveModelChanged(event.getLiveModel());
    }

    public void onEventMainThread(RoomTagEvent event) {
        if (roomUsersView == null || event == null || event.getRoomTag() == null) {
            return;
        }
        // The room keeps its new tag, so that the title set again from the room (a lock, a resume) still shows it.
        if (liveModel != null) {
            liveModel.room_tag = event.getRoomTag();
        }
        roomUsersView.setRoomTag(event.getRoomTag());
    }

    public void onEventMainThread(AudioEventHolder event) {
        // Closes the keyboard 50 ms after the event, once the current frame has run.
        handler.postDelayed(this::focusChatWindow, 50);
    }

    private void focusChatWindow() {
        if (activity != null && rootView != null) {
            hideSoftInput(activity, rootView.getWindowToken());
        }
    }

    public void onEventMainThread(EmojiMsgEvent event) {
        // Emoji events from the bus take the same path as emoji messages.
        if (event.entity == null) {
            return;
        }
        AppLogger.debug("EmojiMsgEvent:show Emoji");
        onEmojiMessage(event.entity);
    }


}
