/*
 * Hosts a karaoke room screen that, once its LiveModel is set, builds the whole room UI in
 * onActivityCreated and creates a KtvRoomPresenter that later calls back through the KtvRoomView
 * methods to update seats, audience, song count, mix volume and gift effects. Each lifecycle
 * callback is forwarded to the observers held by the ConnObserverHub, and a RoomObserver among
 * them drives the paused flag and keeps the chat input above the soft keyboard. Clicks open
 * dialogs, build gift target lists, open the chat input or the song dialog, and several of them
 * post EventBus events that this fragment's own onEventMainThread handlers turn into tracking
 * reports. Room-wide state is shared through the RoomManager.RoomStateSnapshot singleton and the
 * presenter's fields. Streaming logs from the SDK are parsed in onSDKLog and reported as pull or
 * push quality events. setLiveModel must be called before onActivityCreated, and onDestroy tears
 * down the presenter, the handler and the listeners.
 */
package com.wellara.chorus.ktv.view.room;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.wellara.chorus.R;
import com.wellara.chorus.conn.MessageTypes;
import com.wellara.chorus.conn.message.ConnObservable;
import com.wellara.chorus.conn.message.MessageSender;
import com.wellara.chorus.conn.util.function.IterableUtils;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.dialog.ExitConfirmListener;
import com.wellara.chorus.dialog.ShareDialog;
import com.wellara.chorus.gift.model.LiveLinkModel;
import com.wellara.chorus.gift.req.GiftSendRequest;
import com.wellara.chorus.gift.req.ReqExtraParam;
import com.wellara.chorus.gift.view.GiftWallView;
import com.wellara.chorus.gift.view.GiftWallDelegate;
import com.wellara.chorus.gift.view.top.ChorusSendGiftSelectView;
import com.wellara.chorus.gift.view.top.TopView;
import com.wellara.chorus.ktv.dialog.KtvUserListDialog;
import com.wellara.chorus.ktv.entity.room.AudienceEntity;
import com.wellara.chorus.ktv.entity.room.EffectPlayEntity;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.ktv.entity.room.RoomData;
import com.wellara.chorus.ktv.entity.room.SongChangeEntity;
import com.wellara.chorus.ktv.event.ChatActionEvent;
import com.wellara.chorus.ktv.event.SongCountEvent;
import com.wellara.chorus.ktv.event.SongIdEvent;
import com.wellara.chorus.ktv.event.room.ActionTapEvent;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.ktv.event.room.RoomEvent;
import com.wellara.chorus.ktv.model.AudienceUserModel;
import com.wellara.chorus.ktv.model.ConnObserver;
import com.wellara.chorus.ktv.model.GiftWallHelper;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.model.room.KtvLinkInfo;
import com.wellara.chorus.ktv.model.room.RoomObserver;
import com.wellara.chorus.ktv.presenter.room.KtvRoomPresenter;
import com.wellara.chorus.ktv.ui.room.ChatterLayoutHelper;
import com.wellara.chorus.ktv.ui.room.KtvLinkManager;
import com.wellara.chorus.ktv.ui.room.KtvRoomFloatingView;
import com.wellara.chorus.ktv.ui.room.KtvRoomOperView;
import com.wellara.chorus.ktv.ui.room.KtvRoomUserContainer;
import com.wellara.chorus.ktv.ui.room.RoomChatLayoutView;
import com.wellara.chorus.ktv.ui.room.RoomChatterView;
import com.wellara.chorus.ktv.ui.room.card.KtvLinkContainer;
import com.wellara.chorus.ktv.ui.room.card.KtvLinkDrcView;
import com.wellara.chorus.ktv.ui.room.card.KtvOneLinkView;
import com.wellara.chorus.ktv.ui.room.card.KtvPlayContainer;
import com.wellara.chorus.ktv.ui.room.card.KtvTwoLinkView;
import com.wellara.chorus.ktv.view.base.BaseKtvRoomFragment;
import com.wellara.chorus.ktv.view.contract.KtvRoomView;
import com.wellara.chorus.ktv.view.link.KtvLinkView;
import com.wellara.chorus.manager.ConnObserverHub;
import com.wellara.chorus.manager.RoomManager;
import com.wellara.chorus.model.LivePublishStatusModel;
import com.wellara.chorus.model.PlayerLogModel;
import com.wellara.chorus.track.codegen2.TrackLiveStreamPlayerlog;
import com.wellara.chorus.track.codegen2.TrackLiveStreamPush;
import com.wellara.chorus.track.codegen2.TrackRoomLeave;
import com.wellara.chorus.track.codegen2.TrackRoomSong;
import com.wellara.chorus.track.codegen2.TrackRoomSongQueue;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.DeviceUtils;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ScreenUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most room views, the send-chat and chatter helper for the chat
 * layout, the view contract the presenter drives, and the SDK log listener, which is registered
 * only after room setup and cleared again in onDestroy.
 */
public class KtvRoomFragment extends BaseKtvRoomFragment implements View.OnClickListener, RoomChatLayoutView.ChatterLayoutHelper,
        KtvRoomView, SDKToolkit.LogListener {

    private View scrollView;
    private KtvRoomUserContainer userContainer;
    private KtvRoomFloatingView floatingView;

    private RoomChatterView chatterListView;
    private ImageView closeView;

    private KtvPlayContainer playContainer;

    private SVGAImageView giftAnimView;

    /**
     * Hint text for the chat input; when it is non-empty, the chat button opens the input with
     * this text as its hint instead of the plain input.
     */
    public String chatText;
    /**
     * Set to true at the end of the first onActivityCreated whether or not setup ran, so the room
     * views are built at most once per fragment instance.
     */
    private boolean initialized = false;
    /**
     * Stays null until onActivityCreated runs with a non-null liveModel; some handlers null-check
     * it, while others such as resumeLocalPlay, stopLocalPlay and onGiftAction dereference it
     * directly and so need setup to have happened.
     */
    private KtvRoomPresenter ktvPresenter;
    private View ownerLayout;
    private SimpleDraweeView avatarView;

    private TextView titleView;
    private View moreView, editView;

    /**
     * Looked up from the same id as chatterListView, so both fields refer to one view; this one
     * gets the click and inner-touch listeners and the max height from onSlotChanged.
     */
    RoomChatterView chatterView;

    protected ChorusSendGiftSelectView giftSelectView;

    /**
     * Holds the single RoomObserver; every lifecycle method below forwards its event to each
     * observer in this list.
     */
    private final ConnObserverHub dispatcher = new ConnObserverHub(Arrays.asList(new ConnObserver[]{
            new RoomObserver(this, visible -> {
                // A true value marks the room as paused; a later false value resumes the operation
                // bar only if it was paused, so repeated false values do not replay the slide-in
                // animation.
                if ((boolean) visible) {
                    paused = true;
                } else {
                    if (paused) {
                        resume();
                        paused = false;
                    }
                }
                if (chatLayout != null) {
                    // keep the chat input above the soft keyboard, or hide it once the keyboard is gone
                    RoomChatLayoutView layout = chatLayout;
                    View inputView = layout.chatContent;
                    Rect rect = new Rect();
                    layout.getWindowVisibleDisplayFrame(rect);
                    // Treats more than 100 px of the layout lying below the visible frame as the
                    // keyboard being open, e.g. layout height 2000 and frame bottom 1200 leave 800
                    // px covered; the input's bottom at y 1800 plus height 120 gives offset 720,
                    // so the layout scrolls up by 720.
                    if (layout.getHeight() - rect.bottom > 100) {
                        int[] location = new int[2];
                        inputView.getLocationInWindow(location);
                        int offset = location[1] + inputView.getHeight() - rect.bottom;
                        // Offsets of 100 px or less are left alone, so an input that is only
                        // slightly covered does not jump.
                        if (offset > 100) {
                            layout.scrollTo(0, offset);
                        }
                        // Returning here keeps the chat layout visible while the keyboard is up;
                        // only the branch below hides it.
                        return;
                    }
                    // With the keyboard gone, the scroll is undone and the whole chat layout is
                    // hidden.
                    layout.scrollTo(0, 0);
                    layout.setVisibility(View.GONE);
                }
            })
    }));

    private final Runnable activityCheckTask = new Runnable() {
        @Override
        public final void run() {
            if (KtvRoomFragment.this.getActivity() == null) {
                return;
            }
        }
    };

    /**
     * Must run before onActivityCreated, because the room setup there is skipped when liveModel is
     * still null.
     */
    public final void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping this key stops the support FragmentManager from restoring saved child fragments
        // when the activity is recreated, so the room always starts from fresh views.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onCreate);
    }

    @Override
    public void onStart() {
        super.onStart();
        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onStart);
    }

    @Override
    public void onResume() {
        super.onResume();
        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onResume);
    }

    @Override
    public void onPause() {
        super.onPause();
        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onPause);
        // Hides the chat input on pause, so the keyboard-driven scroll state is not left open in
        // the background.
        if (chatLayout != null) {
            chatLayout.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onStop);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseRoom runs first so the leave event is reported while liveModel and the snapshot's
        // currentRoom are still available.
        releaseRoom();
        MessageSender.release();
        // Clearing the SDK listener stops onSDKLog from being called on this destroyed fragment.
        SDKToolkit.setLogListener(null);

        IterableUtils.forEach(this.dispatcher.observers, ConnObserver::onDestroy);
        if (ktvPresenter != null) {
            KtvRoomPresenter presenter = ktvPresenter;
            // Presenter teardown: clears link users, detaches its connection observer and nulls
            // that observer's listener, stops music, drops queued effects, unregisters it from
            // EventBus and resets the gift wall, so no callback can reach this fragment afterward.
            presenter.linkManager.linkInfos.clear();
            ConnObservable.getInstance().deleteObserver(presenter.connObserver);
            presenter.connObserver.listener = null;
            presenter.musicPlayer.stop();
            presenter.effectQueue.clear();
            EventBus.getDefault().unregister(presenter);
            GiftWallHelper giftHelper = presenter.giftHelper;
            if (giftHelper.giftWall != null) {
                giftHelper.giftWall.reset();
            }
        }
        // Run again after the presenter teardown, then the handler is cleared, which also cancels
        // any pending hideGiftTask and the delayed chatter task posted during setup.
        resetRoomState();
        handler.removeCallbacksAndMessages(null);
        super.unregisterBus();
        activity = null;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IterableUtils.forEach(this.dispatcher.observers, observer -> observer.onViewCreated(view));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the inherited rootView rather than inflating anything here; the views inside it
        // are looked up later in onActivityCreated.
        ChatterLayoutHelper.refresh();

        return rootView;
    }

    /**
     * Installed as the chatter view's inner touch listener; a finger-down while paused closes the
     * keyboard, slides the operation bar back in and hides the chat input.
     */
    final boolean onRootTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && paused) {
            hideKeyboard(activity, containerView.getWindowToken());
            resume();
            // chatLayout is assigned before this listener is installed, so it is non-null whenever
            // this runs.
            chatLayout.hide();
            paused = false;
        }

        // Always returns false, so the touch still reaches the chatter view's normal handling.
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IterableUtils.forEach(this.dispatcher.observers, observer -> observer.onActivityCreated(savedInstanceState));
        // Setup runs only on the first call and only with a model; if liveModel is null at that
        // moment the flag below is still set, and the room views are never built for this
        // instance.
        if (!initialized && liveModel != null) {
            LiveModel model = liveModel;
            if (model != null) {
                ktvPresenter = new KtvRoomPresenter(getActivity(), this, liveModel);
                setLiveModel(model);
                // roomStatus 0 and roomReady true are set before any views are wired; onRoomReady
                // ignores calls until roomReady is true.
                roomStatus = 0;
                RoomManager.RoomStateSnapshot.getInstance().roomReady = true;
                IterableUtils.forEach(this.dispatcher.observers, observer -> observer.onInitView(this.rootView));
                containerView = (ViewGroup) rootView.findViewById(R.id.room_view);
                chatterListView = (RoomChatterView) rootView.findViewById(R.id.room_chatter_view);
                userContainer = (KtvRoomUserContainer) rootView.findViewById(R.id.user_container);
                userContainer.setOnItemClickListener(this);
                floatingView = (KtvRoomFloatingView) rootView.findViewById(R.id.ktv_room_floating_view);
                floatingView.setOnClickListener(this);

                playContainer = (KtvPlayContainer) rootView.findViewById(R.id.ktv_play_container);

                ownerLayout = rootView.findViewById(R.id.owner_layout);
                editView = rootView.findViewById(R.id.ktv_edit_iv);
                editView.setOnClickListener(this);
                moreView = rootView.findViewById(R.id.ktv_more_iv);
                moreView.setOnClickListener(this);
                // The room creator sees the edit button and others see the more button; the same
                // uid comparison gates the owner layout click in onClick.
                if (UserManager.getInstance().getUid() == liveModel.creator.id) {
                    moreView.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.GONE);
                }
                titleView = (TextView) rootView.findViewById(R.id.room_title);
                avatarView = (SimpleDraweeView) rootView.findViewById(R.id.owner_heard);
                avatarView.setOnClickListener(this);

                titleView.setText(liveModel.name);
                ChorusImageLoader.load(liveModel.creator.portrait, avatarView, R.drawable.default_head);

                giftWall = (GiftWallDelegate) rootView.findViewById(R.id.gift_wall_delegate);
                KtvRoomPresenter presenter = ktvPresenter;
                FragmentActivity fragmentActivity = getActivity();
                presenter.giftHelper = new GiftWallHelper(giftWall);
                GiftWallHelper giftHelper = presenter.giftHelper;
                String roomId = presenter.liveModel.room_id;
                GiftWallView wall = giftHelper.giftWall;
                // Configures the gift wall as one row of four columns with a 115 dp slider and no
                // title, bound to this room id, with this fragment as its callback, so gift
                // actions arrive through onGiftAction and onGiftRequest.
                GiftWallDelegate.Builder builder = new GiftWallDelegate.Builder(fragmentActivity);
                builder.rows = 1;
                builder.showTitle = false;
                builder.columns = 4;
                builder.tag = "gift_wall_ktv";
                builder.sliderHeight = (int) AndroidUnit.DP.toPx(115.0F);
                builder.roomId = roomId;
                builder.giftStyle = R.color.business_giftwall_color;
                builder.callback = this;
                wall.bind(builder);

                giftSelectView = new ChorusSendGiftSelectView(getActivity());
                giftSelectView.setSendGiftSelectCallback(this);

                // place the gift target selector into the gift wall's top area
                View selectView = this.giftSelectView;
                // The selector is only moved when the gift wall has a top view.
                TopView topView = this.giftWall.submoduleFactory.topView;
                if (topView != null && selectView != null) {
                    // Any previous parent is emptied so the selector can be re-added without an
                    // already-has-parent error; removeAllViews clears every child of that parent,
                    // not just the selector.
                    ViewGroup parent = (ViewGroup) selectView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    topView.selectGiftContainer.removeView(selectView);
                    topView.selectGiftContainer.addView(selectView);
                    // The container starts hidden.
                    topView.selectGiftContainer.setVisibility(View.GONE);
                }

                containerView.setDrawingCacheEnabled(true);
                containerView.setOnClickListener(this);
                containerView.setKeepScreenOn(true);
                chatLayout = (RoomChatLayoutView) rootView.findViewById(R.id.chat_container);

                chatLayout.setRoomId(liveModel.room_id);
                chatLayout.setSendChatListener(this);

                giftAnimView = (SVGAImageView) rootView.findViewById(R.id.gift_view);
                // The loop count is set to 0; how long an effect shows is governed by playEffect,
                // which schedules hideGiftTask to stop and hide this view.
                giftAnimView.setLoops(0);

                RoomManager.RoomStateSnapshot.getInstance().roomId = liveModel.room_id;
                chatterView = (RoomChatterView) rootView.findViewById(R.id.room_chatter_view);
                chatterView.setOnClickListener(this);
                // Routes the chatter view's touches to onRootTouch, which leaves the paused state
                // when the user taps the chat area.
                chatterView.setInnerOnTouchListener((v, event) -> onRootTouch(event));
                // Posted on the fragment handler so resetRoomState and onDestroy cancel it if it
                // has not yet run.
                handler.postDelayed(new ChatterInitTask(this), 300L);
                operView = (KtvRoomOperView) rootView.findViewById(R.id.oper_container);
                operView.setOnOperBtnClickListener(this);
                operView.setData(liveModel);

                scrollView = rootView.findViewById(R.id.scroll_view);
                closeView = (ImageView) rootView.findViewById(R.id.room_close);
                closeView.setOnClickListener(this);
                ownerLayout.setOnClickListener(this);

                // Reports the entry source before initRoom, whose override expects liveModel to be
                // set.
                reportEnter(this.liveModel.from);
                initRoom();
                RoomManager.RoomStateSnapshot.getInstance().activity = this.activity;
                ChatterLayoutHelper.refresh();
                // Registered last, after liveModel and the views onSDKLog reads are in place.
                SDKToolkit.setLogListener(this);
            }
        }
        initialized = true;
        // The bus is registered on every call, outside the once-only setup block.
        super.registerBus();
    }

    /**
     * Slides the operation bar down by its own height over 200 ms before the base pause runs.
     */
    @Override
    protected final void pause() {
        //需要隐藏的View
        Animation animation = new TranslateAnimation(0, 0,
                0, operView.getHeight());
        animation.setDuration(200);
        // fillAfter keeps the bar at its end position; resume plays the reverse translation to
        // bring it back.
        animation.setFillAfter(true);
        operView.startAnimation(animation);
        super.pause();
    }

    /**
     * Mirror of pause: the bar moves from one bar height below back to its place in 200 ms.
     */
    @Override
    protected final void resume() {
        Animation animation = new TranslateAnimation(0, 0,
                operView.getHeight(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        operView.startAnimation(animation);
        super.resume();
    }

    @Override
    public final void releaseRoom() {
        if (containerView != null) {
            hideKeyboard(activity, containerView.getWindowToken());
        }
        resetRoomState();
        if (RoomManager.RoomStateSnapshot.getInstance().currentRoom != null) {
            TrackRoomLeave leave = new TrackRoomLeave();
            leave.timestamp = String.valueOf(System.currentTimeMillis());
            leave.token = liveModel.token;
            leave.live_id = liveModel.room_id;
            leave.live_uid = String.valueOf(liveModel.creator.id);
            DeviceUtils.report(leave);
        }
        // Clearing currentRoom means a second call, such as the one from onDestroy after an
        // earlier release, reports no second leave.
        RoomManager.RoomStateSnapshot.getInstance().currentRoom = null;
    }

    @Override
    public final void setRoomName(String name) {
        super.setRoomName(name);
        titleView.setText(name);
    }

    /**
     * Marks nothing as playing, cancels every pending handler task and clears the finishing flag;
     * called from releaseRoom and onDestroy.
     */
    private void resetRoomState() {
        RoomManager.RoomStateSnapshot.getInstance().playing = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        finishing = false;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the switch below adds this fragment's own cases,
        // and ids not listed fall through with no extra action.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ktv_share_iv:
                ShareDialog dialog = new ShareDialog(getContext(), UserManager.getInstance().getUser().nick, ktvPresenter.liveModel.room_id, ktvPresenter.liveModel);
                dialog.show();
                break;
            case R.id.owner_heard:
                // Posts the creator as the selected audience member, so whichever subscriber
                // handles AudienceSelectedEvent shows the owner.
                EventBus.getDefault().post(new AudienceSelectedEvent(liveModel.creator));
                break;
            case R.id.ktv_edit_iv:
                DialogHelper.showEditRoomDialog(getActivity(), liveModel);
                break;
            case R.id.ktv_more_iv: {
                FragmentActivity moreActivity = getActivity();
                UserManager.getInstance().getUid();
                DialogHelper.showMoreDialog(moreActivity, true);
                break;
            }
            // Opens the song dialog on tab 0 and clears the red dot that setSongCount shows when a
            // reminder is pending.
            case R.id.song_num_layout:
                if (ktvPresenter != null) {
                    ktvPresenter.showSongDialog(getActivity(), 0);
                }
                userContainer.redDot.setVisibility(View.GONE);
                break;
            case R.id.owner_layout:
                if (UserManager.getInstance().getUid() == liveModel.creator.id) {
                    DialogHelper.showEditRoomDialog(getActivity(), liveModel);
                }
                break;
            case R.id.room_close:
                // Only with a creator present does the confirm dialog appear; confirming goes to
                // ExitConfirmListener with this activity.
                if (liveModel != null && liveModel.creator != null) {
                    final Activity activity = getActivity();
                    String title = "";
                    String message = "确定要退出房间吗\uD83D\uDE22";
                    String cancel = activity.getResources().getString(R.string.global_cancel);
                    String confirm = activity.getResources().getString(R.string.confirm);
                    int cancelColor = activity.getResources().getColor(R.color.color_8E8E8E);
                    int confirmColor = activity.getResources().getColor(R.color.color_333333);
                    DialogHelper.showConfirmDialog(activity, title, message, cancel, confirm, cancelColor, confirmColor, new ExitConfirmListener(activity));
                }
                break;

            case R.id.sing_user_num:
                KtvUserListDialog ktvUserListDialog = new KtvUserListDialog(getActivity(), this.liveModel);
                ktvUserListDialog.show();
                break;
            case R.id.room_view:
                break;
            case R.id.room_chatter_view:
                break;
            case R.id.img_like: {
                // gift targets: the stage user first, then everyone on the link
                KtvLinkManager linkManager = ktvPresenter.linkManager;
                // Builds the gift target list: the stage user taken from the link manager's owner
                // model comes first, then each linked user in link order.
                List<LiveLinkModel> list = new ArrayList<>();
                AudienceUserModel owner = linkManager.getOwnerModel();
                if (owner != null) {
                    LiveLinkModel linkModel = new LiveLinkModel();
                    linkModel.user = owner.uinf;
                    // Slot -1 and a null address mark the stage user, who has no link slot.
                    linkModel.slot = -1;
                    linkModel.addr = null;
                    linkModel.link_id = String.valueOf(owner.uinf.id);
                    list.add(linkModel);
                }
                for (KtvLinkInfo info : linkManager.linkInfos) {
                    LiveLinkModel linkModel = new LiveLinkModel();
                    linkModel.user = info.uinf;
                    linkModel.slot = info.slot;
                    linkModel.addr = info.pladr;
                    linkModel.link_id = String.valueOf(info.uinf.id);
                    list.add(linkModel);
                }
                // Preselects the first target unless the list is empty or holds only the current
                // user; e.g. owner alone in their own room gets no preselection, while owner plus
                // one linker preselects the owner.
                if (!(CollectionUtils.isEmpty(list)
                        || list.size() == 1 && list.get(0).user.id == UserManager.getInstance().getUid())) {
                    ktvPresenter.prepareGiftPanel();
                    giftSelectView.setData(new ReqExtraParam(1), list);
                    if (!CollectionUtils.isEmpty(list)) {
                        // onGiftAction stores this uid in the presenter, so onGiftRequest sends to
                        // it; the return skips the break.
                        onGiftAction(list.get(0).user.id);
                        return;
                    }
                } else {
                    // Same panel and data without a preselected target, so onGiftRequest rejects
                    // sending until the user picks one.
                    ktvPresenter.prepareGiftPanel();
                    giftSelectView.setData(new ReqExtraParam(1), list);
                }
                break;
            }
            case R.id.img_chat:
                // When chat is forbidden for this room only the toast shows and the input stays
                // closed.
                if (RoomManager.RoomStateSnapshot.getInstance().forbidChat) {
                    ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidchat));
                    break;
                }
                // Slides the operation bar away before the chat input opens.
                pause();
                if (StringUtils.isEmpty(this.chatText)) {
                    this.chatLayout.show();
                } else {
                    this.chatLayout.showWithHint(this.chatText);
                }
                this.chatLayout.setVisibility(View.VISIBLE);
                break;
            // Opens the song dialog on tab 1; the ChatActionEvent posted after it comes back to
            // this fragment's handler and is tracked as a room_song click with button 1.
            case R.id.ktv_play_song_icon:
                if (ktvPresenter != null) {
                    ktvPresenter.showSongDialog(getActivity(), 1);
                }
                EventBus.getDefault().post(new ChatActionEvent(1));
                break;
            case R.id.chat_layout:
                this.chatLayout.show();
                break;
        }
    }

    @Override
    public final void onRoomReady(LiveModel liveModel) {
        // Ignores room-ready callbacks until onActivityCreated has set roomReady, so updateSlot
        // never runs before the views exist.
        if (!RoomManager.RoomStateSnapshot.getInstance().roomReady) {
            return;
        }
        updateSlot(liveModel);
    }

    @Override
    protected final void initRoom() {
        assert this.liveModel != null;
        super.initRoom();
    }

    @Override
    public final String getRoomId() {
        // Falls back to "0" when no model is set.
        if (this.liveModel != null) {
            return this.liveModel.room_id;
        }
        return "0";
    }

    /**
     * Computes the slot height: tall content areas get 20 dp more, and single-person rooms replace
     * the height with a fraction of the screen height chosen from its height-to-width ratio.
     */
    @Override
    protected final void onSlotChanged(int height) {
        Activity activity = getActivity();
        float aspectRatio = 1.0f;
        if (activity != null) {
            Rect rect = new Rect();
            activity.getWindow().findViewById(android.R.id.content).getDrawingRect(rect);
            // Width over height of the content area, e.g. 1080 by 2160 gives 0.5.
            aspectRatio = ((float) rect.width()) / ((float) rect.height());
        }
        // Below 0.53 the 20 dp is added; in single rooms the value is overwritten below, so it
        // only takes effect in multi rooms.
        if (aspectRatio < 0.53d) {
            height += DensityUtil.dp2px(getContext(), 20.0f);
        }
        if (!liveModel.isMultiLive()) {
            FragmentActivity fragmentActivity = getActivity();
            float heightFraction = 0.24f;
            int columnCount = 2;
            if (fragmentActivity != null) {
                // Integer division, e.g. 2340 / 1080 = 2 picks 3 columns and 1920 / 1080 = 1 keeps
                // 2; a result of 0 picks 1.
                int heightToWidth = ScreenUtils.getScreenHeight(fragmentActivity) / DensityUtil.getScreenWidth(fragmentActivity);
                if (heightToWidth >= 2) {
                    columnCount = 3;
                } else if (heightToWidth <= 0) {
                    columnCount = 1;
                }
            }
            // One column uses 0.13 of the screen, two keep 0.24 and three use 0.28, e.g. 2340 px ×
            // 0.28 gives a height of 655.
            switch (columnCount) {
                case 1:
                    heightFraction = 0.13f;
                    break;
                case 2:
                    break;
                default:
                    heightFraction = 0.28f;
                    break;
            }
            height = (int) (((float) ScreenUtils.getScreenHeight(fragmentActivity)) * heightFraction);
        }
        // The chatter view's max height is set to the same final height as the slot.
        super.onSlotChanged(height);
        if (this.chatterView != null) {
            this.chatterView.setMaxHeight(height);
        }
    }

    /**
     * The base class receives this fragment's slot, not the target uid; the uid is stored in the
     * presenter, where onGiftRequest reads it as the recipient.
     */
    @Override
    public final void onGiftAction(int targetUid) {
        super.onGiftAction(this.slot);
        this.ktvPresenter.giftTargetUid = targetUid;
    }

    @Override
    public final void onGiftRequest(@Nullable GiftSendRequest request) {
        super.onGiftRequest(request);
        // A selection position of -1 means no recipient is chosen; a toast asks the user to pick
        // one and nothing is sent.
        if (this.giftSelectView.getSelectPosition() == -1) {
            ToastUtils.show("请选择送礼对象");
            return;
        }
        if (request != null) {
            request.liveId = this.liveModel.room_id;
            request.toUid = this.ktvPresenter.giftTargetUid;
            // Describes the gift effect to broadcast: room, sender, gift id and type, and
            // recipient.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", FileUtils.getPath("", "c.effect"));
                jsonObject.put("liveid", request.liveId);
                jsonObject.put("userid", UserManager.getInstance().getUid());
                jsonObject.put("id", request.giftId);
                jsonObject.put("type", request.giftType);
                jsonObject.put("to_uid", request.toUid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MessageSender.send(MessageTypes.GIFT_EFFECT, jsonObject);
        }
    }

    /**
     * Any ActionTapEvent opens the song dialog on tab 1.
     */
    public void onEventMainThread(ActionTapEvent event) {
        if (ktvPresenter != null) {
            ktvPresenter.showSongDialog(getActivity(), 1);
        }
    }

    @Override
    protected final void registerBus() {
        super.registerBus();
    }

    @Override
    protected final void unregisterBus() {
        super.unregisterBus();
    }

    /**
     * Fills the link seats: a single-song entry uses the one-seat view and shows the first user,
     * while other entries use the two-seat view and place each user by dis_slot.
     */
    @Override
    public final void setRoomInfo(KtvLinkInfoEntity entity) {
        KtvLinkContainer linkContainer = this.playContainer.linkContainer;
        boolean singleSong = entity.song.isSingleSong();
        int index = 0;
        // With no users the one-seat view shows its empty state and nothing else changes.
        if (singleSong) {
            KtvOneLinkView oneLinkView = linkContainer.oneLinkView;
            List<KtvLinkInfo> users = entity.users;
            if (CollectionUtils.isEmpty(users)) {
                oneLinkView.showEmpty();
                return;
            }
            oneLinkView.emptyView.setVisibility(View.GONE);
            // Owner controls appear only when the first user is the current user.
            if (UserManager.getInstance().getUid() == users.get(0).uinf.id) {
                oneLinkView.showOwnerOperate();
            } else {
                oneLinkView.hideOwnerOperate();
            }
            oneLinkView.setUserInfo(users.get(0).uinf);
            oneLinkView.setMute(users.get(0).isMute());
            return;
        }
        KtvTwoLinkView twoLinkView = linkContainer.twoLinkView;
        List<KtvLinkInfo> users = entity.users;
        // With no users the whole two-seat view is hidden rather than showing empty seats.
        if (CollectionUtils.isEmpty(users)) {
            twoLinkView.hide();
            return;
        }
        // Every seat is reset first, so users who left do not stay on screen.
        for (KtvLinkView seatView : twoLinkView.linkViews) {
            seatView.reset();
        }
        // marks which seats got a user
        int[] filled = new int[twoLinkView.linkViews.size()];
        for (KtvLinkInfo info : users) {
            // Only dis_slot 0 and 1 are placed; e.g. one user with dis_slot 1 fills seat 1 and
            // leaves seat 0 unmarked.
            if (info.dis_slot <= 1) {
                filled[info.dis_slot] = 1;
                twoLinkView.linkViews.get(info.dis_slot).setUserInfo(info.uinf);
                twoLinkView.linkViews.get(info.dis_slot).setMute(info.isMute());
                // Owner controls appear only on seat 0 and only for the current user.
                if (info.dis_slot == 0 && UserManager.getInstance().getUid() == info.uinf.id) {
                    twoLinkView.linkView1.showOwnerOperate();
                }
            }
        }
        // Every seat not marked above shows its empty state.
        for (; index < twoLinkView.linkViews.size(); index++) {
            if (filled[index] <= 0) {
                twoLinkView.linkViews.get(index).showEmpty();
            }
        }
    }

    @Override
    public final void updateLinkStatus(KtvLinkInfoEntity entity, int state) {
        KtvPlayContainer container = this.playContainer;
        if (container.linkContainer != null) {
            container.linkContainer.setLinkState(entity, state);
        }
        KtvPlayContainer songContainer = this.playContainer;
        if (entity.song != null && !TextUtils.isEmpty(entity.song.id)) {
            songContainer.songName.setText("正在演唱：" + entity.song.name);
            return;
        }
        songContainer.songName.setText("当前无人演唱");
    }

    @Override
    public final void nextSong(KtvLinkInfoEntity entity) {
        KtvPlayContainer container = this.playContainer;
        if (entity.song != null && container.linkContainer != null) {
            container.linkContainer.setLinkState(entity, 1);
        }
    }

    @Override
    public final void setSongCount(SongChangeEntity entity) {
        KtvRoomUserContainer container = this.userContainer;
        int num = entity.num;
        boolean remind = entity.remind;
        container.songNum.setText(FileUtils.formatCount(num));
        if (remind) {
            container.redDot.setVisibility(View.VISIBLE);
        } else {
            container.redDot.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new SongCountEvent(entity.num));
    }

    @Override
    public final void setAudienceData(AudienceEntity entity) {
        KtvRoomUserContainer container = this.userContainer;
        // Works on a copy, so removing the stage user below does not change entity.users.
        List list = new ArrayList<>(entity.users);
        container.singUserNum.setText(FileUtils.formatCount(entity.number));
        int stageIndex = KtvRoomUserContainer.findOwnerPosition(list);
        if (stageIndex != -1) {
            // The stage user is removed so it appears only in the owner area and not again in the
            // list.
            AudienceUserModel model = (AudienceUserModel) list.remove(stageIndex);
            container.ownerModel = model;
            container.ownerLayout.setVisibility(View.VISIBLE);
            container.ownerHead.setImage(model.uinf);
            // A singer gets the mute icon, singer badge, rotating avatar and its mute state; an
            // owner gets the owner badge with rotation stopped; a user who is neither keeps the
            // badge and rotation from before.
            if (model.isSing()) {
                container.ownerHead.showMuteIcon();
                container.userRole.setImageResource(R.drawable.icon_ktv_role_singer);
                container.userRole.setVisibility(View.VISIBLE);
                container.ownerHead.startRotation();
                if (model.isMute()) {
                    container.ownerHead.setMuteState(true);
                } else {
                    container.ownerHead.setMuteState(false);
                }
            } else if (model.isOwner()) {
                container.ownerHead.hideMuteIcon();
                container.userRole.setImageResource(R.drawable.icon_ktv_role_owner);
                container.userRole.setVisibility(View.VISIBLE);
                container.ownerHead.stopRotation();
            }
        } else {
            // With no stage user the owner model is cleared and the owner area hidden.
            container.ownerModel = null;
            container.ownerLayout.setVisibility(View.GONE);
            container.ownerHead.hide();
        }
        // The old items are read before setItems, so the diff compares the previous list with the
        // new one, with moves detected.
        List<AudienceUserModel> oldList = container.userAdapter.getItems();
        container.userAdapter.setItems(list);
        DiffUtil.calculateDiff(new KtvRoomUserContainer.ContactDiffCallBack(oldList, list), true).dispatchUpdatesTo(container.userAdapter);
        if (!CollectionUtils.isEmpty(list)) {
            // A non-empty list scrolls back to its first user.
            container.userList.smoothScrollToPosition(0);
        }
    }

    @Override
    public final void receiveMessage(PublicChatEntity publicChatEntity) {
        // Re-posts the chat entity on EventBus for the chat views that subscribe to it.
        EventBus.getDefault().post(publicChatEntity);
    }

    @Override
    public final void setMixVolume(String[] volume) {
        // Forwards the per-line volume strings to the lyric view of the link container.
        this.playContainer.linkContainer.drcView.onMusicDrcChange(volume);
    }

    @Override
    public final void playEffect(EffectPlayEntity effect, SVGADrawable drawable) {
        this.giftAnimView.setVisibility(View.VISIBLE);
        this.giftAnimView.setImageDrawable(drawable);
        this.giftAnimView.startAnimation();
        handler.postDelayed(hideGiftTask, effect.resource.duration * 1000);
    }

    @Override
    public final void handleRoomStatus(RoomData roomData) {
        if (roomData.isDissolve() && getActivity() != null) {
            getActivity().finish();
            ToastUtils.show("房间已解散");
            EventBus.getDefault().post(new RoomEvent());
        }
        titleView.setText(roomData.name);
    }

    @Override
    public final void clearMixVolume() {
        KtvLinkDrcView drcView = this.playContainer.linkContainer.drcView;

        Logger.d("KtvLinkDrcView", "onMusicStart");

        for (int i = 0; i < drcView.drcTextViews.size(); i++) {
            drcView.drcTextViews.get(i).setText("");
            drcView.drcTextViews.get(i).setScaleX(1.0f);
            drcView.drcTextViews.get(i).setScaleY(1.0f);
            drcView.drcTextViews.get(i).setTextColor(drcView.getResources().getColor(R.color.color_7FFFFFFF));
        }
        // Four empty value slots replace the old values.
        drcView.drcValues = new String[4];

        // The content is scrolled back to its starting offset of -69 dp.
        drcView.scrollOffset = (DensityUtil.dp2px(drcView.getContext(), -69.0f));
        drcView.scrollContent.scrollTo(0, drcView.scrollOffset);

        drcView.rotating = false;
    }

    @Override
    public final void showToast(String text) {
        EventBus.getDefault().post(new PublicChatEntity("chat_pub", text, UserManager.getInstance().getUser(), 1));
    }

    /**
     * Scheduled by playEffect; the null check covers a run after the view field was cleared.
     */
    private final Runnable hideGiftTask = new Runnable() {
        @Override
        public final void run() {
            if (KtvRoomFragment.this.giftAnimView != null) {
                giftAnimView.stopAnimation();
                KtvRoomFragment.this.giftAnimView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Tracks a room_song click with the event's button value, which is 1 when it comes from the
     * play-song icon.
     */
    public void onEventMainThread(ChatActionEvent event) {
        TrackRoomSong song = new TrackRoomSong();
        song.live_id = ktvPresenter.liveModel.room_id;
        song.live_uid = String.valueOf(ktvPresenter.liveModel.creator.id);
        song.button = String.valueOf(event.button);
        AutoTrack.getInstance().trackEvent(song, "room_song", "click");
    }

    /**
     * Tracks a room_song_queue click for the queued song id in this room.
     */
    public void onEventMainThread(SongIdEvent songIdEvent) {
        TrackRoomSongQueue queue = new TrackRoomSongQueue();
        queue.song_id = songIdEvent.songId;
        queue.live_id = liveModel.room_id;
        AutoTrack.getInstance().trackEvent(queue, "room_song_queue", "click");
    }

    /**
     * SDK日志回掉 ,获取主播侧推流质量信息
     *
     * @param message kvdata 埋点原始数据
     */
    @Override
    public void onSDKLog(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }

        // Malformed JSON or a non-object message throws out of this method.
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(message).getAsJsonObject();
        if (object == null) {
            return;
        }

        // A keyname of "playerlog" in any letter case selects the pull-stream report; any other
        // keyname needs a "value" field to produce a push report.
        String keyname = object.get("keyname").getAsString();
        if (TextUtils.isEmpty(keyname)) {
            return;
        }

        if ("playerlog".equals(keyname.toLowerCase())) {
            if (object.has("PlayerLog")) {
                JsonArray array = object.get("PlayerLog").getAsJsonArray();
                if (array == null || array.size() <= 0) {
                    return;
                }
                // Each non-null model in the PlayerLog array becomes its own report, so an array
                // of three entries sends three events.
                ArrayList<PlayerLogModel> models = (ArrayList) new Gson().fromJson(array, new TypeToken<ArrayList<PlayerLogModel>>() {
                }.getType());
                String from = liveModel.from;
                if (models != null && models.size() > 0) {
                    for (int i = 0; i < models.size(); i++) {
                        PlayerLogModel model = models.get(i);
                        if (model != null) {
                            TrackLiveStreamPlayerlog playerlog = new TrackLiveStreamPlayerlog();
                            // live_uid is set only when the snapshot holds a creator.
                            if (RoomManager.RoomStateSnapshot.getInstance().creator != null) {
                                playerlog.live_uid = String.valueOf(RoomManager.RoomStateSnapshot.getInstance().creator.id);
                            }
                            playerlog.live_id = model.getId();
                            playerlog.live_type = "0";
                            playerlog.bitrate = String.valueOf(model.getBitrate());
                            playerlog.buf_d = String.valueOf(model.getBuf_d());
                            playerlog.buf_t = String.valueOf(model.getBuf_t());
                            playerlog.connect = String.valueOf(model.getConn());
                            playerlog.domain = String.valueOf(model.getDomain());
                            playerlog.height = String.valueOf(model.getHeight());
                            playerlog.width = String.valueOf(model.getWidth());
                            playerlog.optimize = String.valueOf(model.isOptimize());
                            playerlog.server = model.getServer();
                            playerlog.start_time = String.valueOf(model.getStart());
                            playerlog.end_time = String.valueOf(model.getFinish());
                            playerlog.status = String.valueOf(model.getStatus());
                            playerlog.pz_buff = String.valueOf(model.getPz_buff());
                            playerlog.pz_diff = String.valueOf(model.getPz_diff());
                            playerlog.stream_type = model.getStream_type();
                            playerlog.enter = from;
                            playerlog.action = "";
                            playerlog.player_buff = String.valueOf(model.getPlayer_buff());
                            playerlog.custom = model.getCustom();

                            DeviceUtils.report(playerlog);
                        }
                    }
                }
            }
        } else if (object.has("value")) {
            // The value is itself a JSON string, so it is parsed a second time before mapping.
            String value = object.get("value").getAsString();
            Gson gson = new Gson();
            LivePublishStatusModel livePublishStatusModel = null;
            if (!TextUtils.isEmpty(value)) {
                JsonObject jsonObject = parser.parse(value).getAsJsonObject();
                Object parsed = gson.fromJson(jsonObject, (Type) LivePublishStatusModel.class);
                // Primitives.wrap leaves a non-primitive class unchanged, so this is a checked
                // cast to LivePublishStatusModel.
                livePublishStatusModel = Primitives.wrap(LivePublishStatusModel.class).cast(parsed);
            }

            if (livePublishStatusModel != null) {
                TrackLiveStreamPush push = new TrackLiveStreamPush();
                push.live_id = String.valueOf(livePublishStatusModel.getStreamid());
                // The push report is stamped with the local time of receipt, not a time taken from
                // the log.
                push.timestamp = String.valueOf(System.currentTimeMillis());
                push.bitrate = String.valueOf(livePublishStatusModel.getBitrate());
                push.encoder = String.valueOf(livePublishStatusModel.getEncoder());
                push.connect = String.valueOf(livePublishStatusModel.getConnect());
                push.stream_type = livePublishStatusModel.getStream_type();
                push.server_ip = livePublishStatusModel.getServer_ip();
                push.domain = livePublishStatusModel.getDomain();
                push.resolution = livePublishStatusModel.getResolution();
                push.fps = livePublishStatusModel.getFps();
                push.delaytime = livePublishStatusModel.getDelaytime();
                push.capturefps = livePublishStatusModel.getCapturefps();
                push.expos_value = String.valueOf(livePublishStatusModel.getExposure_value());
                push.expos_point = livePublishStatusModel.getExposure_point();
                push.custom = livePublishStatusModel.getCustom();
                push.pk_fighting = "0";
                DeviceUtils.report(push);
            }
        }
    }

    @Override
    public final void resumeLocalPlay() {
        ktvPresenter.paused = false;
        KtvRoomPresenter ktvPresenter = this.ktvPresenter;
        ktvPresenter.musicPlayer.resume();
        ktvPresenter.effectQueue.clear();
        // nobody is on the link: play the current song locally
        if (CollectionUtils.isEmpty(ktvPresenter.linkManager.linkInfos) && ktvPresenter.linkManager.currentSong != null) {
            // Plays the current song's zip path with its lyric.
            ktvPresenter.musicPlayer.play(ktvPresenter.linkManager.currentSong.zip_path, ktvPresenter.linkManager.currentSong.lyric);
        }
    }

    @Override
    public final void stopLocalPlay() {
        ktvPresenter.paused = true;
        KtvRoomPresenter ktvPresenter = this.ktvPresenter;
        ktvPresenter.musicPlayer.pause();
        ktvPresenter.effectQueue.clear();
    }

}
