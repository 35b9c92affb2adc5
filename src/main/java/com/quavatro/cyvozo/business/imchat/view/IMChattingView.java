/*
 * Runs a one-to-one chat screen. It reads the peer, peer type and display options from the view
 * param, inflates the layout, and wires the input bar, the emoji panel and the gift panel. Message
 * work goes to a presenter, which calls back through the ChatMessageView methods to add, insert,
 * prepend, update or remove entries in the list adapter. All setup happens in onViewHidden, in a
 * fixed order: read the view param, inflate, bind views, configure input, build the adapter, then
 * start the presenter, because later steps read fields set by earlier ones. EventBus registration
 * follows window attach and detach. Detach also releases the presenter.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.cyvozo.gift.giftwall.delegate.GiftWallPresenterApi;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.holder.PlainHolder;
import com.quavatro.cyvozo.ContextActivityKt;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.groupchat.view.KeyboardPopupWindow;
import com.quavatro.cyvozo.business.groupchat.view.KeyboardStatusListener;
import com.quavatro.cyvozo.business.imchat.IMChatContracts.ChatMessageView;
import com.quavatro.cyvozo.business.imchat.IMChatContracts.ChatView;
import com.quavatro.cyvozo.business.imchat.presenter.IMChatMessagePresenter;
import com.quavatro.cyvozo.business.imchat.dialog.UserFriendshipDetailsDialog;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAudioContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatAccountManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.manager.QuietlyGreetManager;
import com.quavatro.cyvozo.business.imchat.model2.CodeMessage;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatMsgOperDialog;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMScanImageDialog;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessageHolders;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessageInputView;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListView;
import com.quavatro.cyvozo.business.imchat.ui.utils.FileUtil;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.business.imchat.ui.view.EmojiconView;
import com.quavatro.cyvozo.business.imchat.ui.view.FastChatSuspendView;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.MessageVoiceButton;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.VoiceRecordListener;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.TipPopupWindow;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.emoji.model.Emojicon;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil;
import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchPanelLinearLayout;
import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchRootLinearLayout;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.IntPair;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHuntingQuickLanguageClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackIMAutoGreetClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackIMQuickReplyClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessTool;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;
import com.quavatro.cyvozo.utils.KotlinExtendsKt;
import com.opensource.iksvgaplayer.IKSVGAImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Acts as three things at once: the view the presenter drives (ChatMessageView), the listener for
 * the input bar's send and button clicks, and the gift wall's callback. It therefore receives
 * calls from all three sources on the same shared fields.
 */
public class IMChattingView extends CyvoZoBaseView implements
        View.OnClickListener,
        GiftWallPresenterApi,
        ChatMessageView,
        MessageInputView.InputListener {

    /**
     * Holds the logged-in uid as a string once onViewHidden sets it. It is passed to the adapter
     * to tell own messages from the peer's. While it is still "0", the voice-read click handler
     * returns early.
     */
    protected String selfUid = "0";
    protected MessagesListAdapter<UiMessageEntity> messagesAdapter;
    public static MessageInfo sharedMessageEntity;
    /**
     * Must be assigned before initMessageAdapter runs, because the adapter is constructed with it.
     * onViewHidden builds it first for that reason.
     */
    protected ImageLoader imageLoader;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton personButton;
    private MessagesListView messagesList;
    private ConstraintLayout titleBar;
    private MessageInputView messageInputView;
    private KPSwitchPanelLinearLayout panelRootLayout;
    private KPSwitchRootLinearLayout chatRootLayout;
    private EmojiconView emojiconView;
    private IMGiftView giftView;

    private TextView followTextView;
    /**
     * Read from the "follow_from" extra and passed unchanged to the follow tracking call in
     * followPeer.
     */
    private String followFrom = "";

    private ConstraintLayout inRoomLayout;
    private TextView inRoomDescView;
    private String liveId;
    /**
     * Stops the first onActivityResume after setup from loading newer messages. Every later resume
     * calls loadNewerMessages.
     */
    private boolean firstResume = true;
    private boolean showGiftFlag = false;

    // keyboard state
    private boolean keyboardShown;
    /**
     * Records whether the soft keyboard was up when the gift panel opened. A later emoji-button
     * click uses it to return to the keyboard instead of opening the emoji panel.
     */
    private boolean giftPanelWasOpen;
    private View chatClickView;
    private FastChatSuspendView fastChatSuspendView;
    private SimpleDraweeView friendshipView;

    /**
     * Comes from the "is_dialog" extra. When true, the voice controls are hidden, the title bar is
     * transparent, follow tracking gets room details, and the in-room strip hides while the
     * keyboard is up.
     */
    private boolean isDialogMode;

    /**
     * Looked up only when peerType is 0, so updateEmptyView has an effect only on the
     * system-message screen.
     */
    private View emptyListView;

    private String pvEnter = "";
    /**
     * Only the value "record" matters here: it makes followPeer report follow button type "2"
     * instead of "1".
     */
    private String pvManner = "";
    private int pvSkillServiceId;

    /**
     * Set by showRelationRoom from whether the peer is in a room. Together with isDialogMode, it
     * lets the keyboard listener hide and restore the in-room strip.
     */
    private boolean inRoomFlag = false;

    /**
     * Created in bindViews and dismissed in onDetachedFromWindow. It is a second keyboard-state
     * source alongside the one bound in setupInputPanel.
     */
    private KeyboardPopupWindow keyboardPopupWindow;

    public IMChattingView(Context context) {
        super(context);
    }

    public IMChattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created with the view. It only reaches this view after setMessageView in initChatPresenter,
     * so presenter calls made before that step cannot call back here.
     */
    protected ChatView chatPresenter = new IMChatMessagePresenter();

    /**
     * With a cached current user, the relation is computed at once. Otherwise, with a nonzero uid,
     * the user is fetched and userInfoCallback repeats the same three steps. With uid 0, neither
     * path runs. loadPeerInfo runs in every case where a peer is known.
     */
    private void initChatPresenter() {
        // Must come first so that refreshView, clearUnread and loadPeerInfo below can deliver
        // their results to this view.
        chatPresenter.setMessageView(this);
        if (UserManager.getInstance().getCurrentUser() != null) {
            chatPresenter.updateUserRelation(peerUser, UserManager.getInstance().getCurrentUser());
            chatPresenter.refreshView();
            if (peerUser != null) {
                // Unread clearing needs a peer id, so it is skipped when no peer was passed in the
                // view param.
                chatPresenter.clearUnread(peerUser.id);
            }
        } else if (UserManager.getInstance().getUid() != 0) {
            UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid()).subscribe();
        }

        if (peerUser != null) {
            chatPresenter.loadPeerInfo(peerUser.id);
        }
    }

    /**
     * Cast from viewParam.data in onViewHidden and possibly null. Almost every user of it guards
     * for null. relationCallback does not, and relies on onActivityResume requesting the relation
     * only when peerUser is non-null.
     */
    private UserModel peerUser;

    /**
     * Called by the presenter with the peer's loaded profile. It updates the title to the display
     * name and records the user in IMChatAccountManager. It then shows the friendship badge when a
     * URL is present and hides it otherwise. An empty URL therefore hides a badge that
     * showFriendshipImage had shown.
     */
    @Override
    public void showUserProfile(UserModel user) {
        String name = UserViewUtils.getDisplayName(user.nick, user.id);
        if (titleView != null) {
            titleView.setText(name);
        }
        IMChatAccountManager.getInstance().setCurrentUser(user);
        if (friendshipView==null) return;
        if (!StringUtils.isEmpty(user.friendshipUrl)){
            friendshipView.setImageURI(user.friendshipUrl);
            friendshipView.setVisibility(VISIBLE);
        }else {
            friendshipView.setVisibility(GONE);
        }
    }

    @Override
    public void onUserUpdated(UserModel user) {
        // Forwards to the adapter, so it requires initMessageAdapter to have run. onViewHidden
        // ensures this by building the adapter before initChatPresenter.
        messagesAdapter.updateUser(user);
    }

    /**
     * Used by initChatPresenter when no current user is cached but a nonzero uid exists. On
     * success it caches the fetched user and then runs the same relation, refresh and unread steps
     * as the cached path.
     */
    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback<ModelHttpResponse<UserResultModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<UserResultModel> httpResponse) {

            if (httpResponse == null || httpResponse.getData() == null) {
                return;
            }
            UserResultModel data = httpResponse.getData();
            if (data == null) {
                return;
            }
            // The user is saved before updateUserRelation, so later calls to getCurrentUser find
            // it and skip the fetch.
            UserManager.getInstance().saveUser(data.user);

            chatPresenter.updateUserRelation(peerUser, data.user);
            chatPresenter.refreshView();

            if (peerUser != null) {
                chatPresenter.clearUnread(peerUser.id);
            }
        }

        @Override
        public void onFail(int code, String message) {
            // A failed fetch is only logged. The relation is never computed, the view is not
            // refreshed, and unread is not cleared for this session.
            AppLogger.debug("UserResultCallback:onFail");
        }
    };

    /**
     * Performs the whole setup of the screen, despite its name. The view param must be read before
     * bindViews, because bindViews reads peerType, isDialogMode and peerUser to choose the
     * background and title.
     */
    @Override
    public void onViewHidden() {
        super.onViewHidden();

        AppLogger.e("chat_dev","init: 初始化方法");

        // Loads chat images into Fresco views. It sizes each view from the image dimensions,
        // prefers a still-existing local file for sent messages, and otherwise loads the online
        // path. imageUrlCache keeps the local path so that it is still found on a later bind that
        // gives none.
        imageLoader = new ImageLoader() {
            // These bounds cap an image bubble at 175 by 233 dp. minSize keeps the shorter side at
            // no less than 50 dp after scaling.
            private final float maxHeight = DensityUtil.dpToPx(ContextUtils.getAppContext(), 233);
            private final float maxWidth = DensityUtil.dpToPx(ContextUtils.getAppContext(), 175);
            private final float minSize = DensityUtil.dpToPx(ContextUtils.getAppContext(), 50);

            @Override
            public void loadImage(ImageView avatarImg, String cacheKey, long msgId, String localPath, final String onlinePath, int width, int height, int placeholder) {
                // Only SimpleDraweeView targets are handled; any other ImageView is left
                // untouched.
                if (!(avatarImg instanceof SimpleDraweeView)) {
                    return;
                }
                final SimpleDraweeView target = (SimpleDraweeView) avatarImg;
                applySize(target, width, height);

                // A non-empty local path is remembered under the cache key. A later bind with an
                // empty localPath recovers it from the cache.
                String path = localPath;
                if (!TextUtils.isEmpty(path)) {
                    imageUrlCache.put(cacheKey, path);
                } else if (imageUrlCache.containsKey(cacheKey)) {
                    path = imageUrlCache.get(cacheKey);
                }

                String url = onlinePath;
                // a sent message loads its local file when that file still exists
                if (msgId > 0 && path != null && FileUtil.fileExists(path)) {
                    url = path;
                }
                // With neither a usable local file nor an online path, the view keeps whatever it
                // showed before.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                loadImageInto(target, url);
            }


            private void loadImageInto(final SimpleDraweeView target, final String path) {
                String url;
                if (!path.startsWith("http") && new File(path).exists()) {
                    url = "file://" + path;
                } else {
                    File localFile = IMScanImageDialog.findLocalFile(path);
                    if (localFile != null) {
                        target.setImageURI(Uri.fromFile(localFile));
                        return;
                    }
                    url = ImageUrlBuilder.getThumbUrl(path);
                }

                com.quavatro.cyvozo.mechanism.image2.ImageLoader.loadWithListener(target, url, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        target.setImageURI(Uri.parse(path));
                    }
                });
            }

            // A zero width or height leaves the layout unchanged. Sizes within both bounds are
            // used as given. Otherwise the larger ratio decides which side is pinned to its bound.
            // For example, with bounds 175x233 px, a 700x400 image has ratios 4 and about 1.72, so
            // it becomes 175 wide and max(50, 400/4) = 100 tall. A 1000x100 image becomes 175 wide
            // and max(50, 17.5) = 50 tall. The target's parent must use RelativeLayout params,
            // because of the cast.
            private void applySize(SimpleDraweeView target, int width, int height) {
                if (width == 0 || height == 0) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
                if (width <= maxWidth && height < maxHeight) {
                    params.width = width;
                    params.height = height;
                    target.setLayoutParams(params);
                    return;
                }
                float widthRatio = width * 1f / maxWidth;
                float heightRatio = height * 1f / maxHeight;
                if (widthRatio > heightRatio) {
                    params.width = (int) (maxWidth);
                    params.height = (int) (Math.max(minSize, height / widthRatio));
                } else {
                    params.height = (int) (maxHeight);
                    params.width = (int) (Math.max(minSize, width / heightRatio));
                }
                target.setLayoutParams(params);

                // A resized bubble can push the last message below the list's bottom edge, so a
                // scroll check follows every scaled resize.
                scrollToLastItem();
            }

            // After 500 ms on the main thread, this acts only if the last visible row is the
            // adapter's final item and the list is idle. If that row's bottom extends past the
            // list's bottom minus its bottom padding, it calls scrollToPositionWithOffset with the
            // overflow amount. A missing layout manager or an unlaid-out row ends the check.
            private void scrollToLastItem() {
                /*
                 * avoid message list is truncated, when image layout applied
                 */
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        LinearLayoutManager manager = (LinearLayoutManager) messagesList.getLayoutManager();
                        if (manager == null) {
                            return;
                        }
                        int last = manager.findLastVisibleItemPosition();
                        View view = manager.findViewByPosition(last);
                        if (view == null) {
                            return;
                        }
                        if (last == messagesAdapter.getItemCount() - 1 && messagesList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            if (view.getBottom() > (messagesList.getBottom() - messagesList.getPaddingBottom())) {
                                manager.scrollToPositionWithOffset(messagesAdapter.getItemCount() - 1,
                                        view.getBottom() -
                                                (messagesList.getBottom() - messagesList.getPaddingBottom()));
                            }
                        }
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }
        };

        // Without a view param, peerUser stays null and peerType stays 0, which puts the screen in
        // system-message mode.
        ViewParam viewParam = getViewParam();
        if (viewParam != null) {
            peerUser = (UserModel) viewParam.data;
            peerType = viewParam.peerType;

            Bundle extras = viewParam.extras;
            if (extras != null) {
                // The "is_shield" flag only produces a toast here; sending stays enabled.
                if (extras.getBoolean("is_shield")) {
                    ToastUtils.show(ContextUtils.getString(R.string.chat_send_message_freeze));
                }
                isDialogMode = extras.getBoolean("is_dialog", false);
                followFrom = extras.getString("follow_from");
                showGiftFlag = extras.getBoolean("gift_show", false);
                pvEnter = extras.getString("pv_enter");
                pvManner = extras.getString("pv_manner");
                pvSkillServiceId = extras.getInt("pv_skill_service_id");
            }

            // Sets the peer as the account manager's current user right away. showUserProfile
            // overwrites it later with the loaded profile.
            IMChatAccountManager.getInstance().setCurrentUser(peerUser);
        }


        setContentView(R.layout.imchatting_view_layout);
        // selfUid has to be set before initMessageAdapter, because the adapter receives it at
        // construction.
        selfUid = String.valueOf(UserManager.getInstance().getUid());
        bindViews();
        giftView.setGiftWallCallBack(this);
        if (peerType != 0) { //if peerType==0 则是系统消息，不需要显示输入面板
            // Dialog mode removes both the voice button and its separator, so only text, emoji,
            // photo and gift input remain.
            if (isDialogMode) {
                messageInputView.getVoiceButton().setVisibility(View.GONE);
                messageInputView.getVoiceParting().setVisibility(View.GONE);
            }
            messageInputView.setInputListener(this);
            messageInputView.setMoreClickListener(this);
            messageInputView.setMessageVoiceListener(this.voiceButtonListener);
            setupInputPanel(messageInputView);
            // setup emoji
            initEmojiListeners();
        } else {
            // In system-message mode the input bar and panel root are hidden, and no input, voice
            // or emoji listeners are installed.
            messageInputView.setVisibility(View.GONE);
            panelRootLayout.setVisibility(View.GONE);
        }

        // The adapter is built before the presenter is started, because presenter callbacks such
        // as addMessages and onUserUpdated read messagesAdapter.
        initMessageAdapter();

        initChatPresenter();


        if (peerUser != null) {
            // When the peer has blocked this user, the flag is stored and the defriend notice is
            // shown after the 500 ms delay in scheduleRefresh.
            chatPresenter.queryBlockedByPeer(peerUser.id, new Action1<Boolean>() {
                @Override
                public void call(Boolean blacklisted) {
                    inBlacklist = blacklisted;
                    if (inBlacklist) {
                        scheduleRefresh();
                    }
                }
            });

        }


    }

    /**
     * Can return null. Most callers pass the result on directly; showSendVoiceTip checks it first.
     */
    private Activity getActivity() {
        return ContextActivityKt.findFragmentActivity(getContext());
    }

    /**
     * Receives events from the voice button. A recording that is too short triggers a tip above
     * the button. A finished recording is sent as audio content after a short delay.
     */
    private VoiceRecordListener voiceButtonListener = new VoiceRecordListener() {

        @Override
        public void onRecordTooShort(MessageVoiceButton view) {

            // The tip is posted to the main-thread scheduler, so it is shown on the UI thread
            // whichever thread reported the short recording.
            AndroidSchedulers.mainThread().createWorker().schedule(() -> showSendVoiceTip());

        }

        private void showSendVoiceTip() {
            if (getActivity() == null) return;

            Rect rect = new Rect();
            View voiceButton = messageInputView.getVoiceButton();
            voiceButton.getGlobalVisibleRect(rect);
            int x = rect.centerX();
            // The y value is the button's top in window coordinates, less the title bar height and
            // the status bar height. This places the tip relative to the content area under the
            // title.
            int y = (int) (rect.top - voiceButton.getContext().getResources().getDimension(R.dimen.title_high) - StatusBarUtils.getStatusBarHeight(ContextUtils.getContext()));
            String msghint = ContextUtils.getString(R.string.long_click_send_voice_tip);
            Paint pFont = new Paint();
            pFont.setTextSize(voiceButton.getContext().getResources().getDimension(R.dimen.dimens_sp_14));

            // The popup width is the measured hint text at 14 sp plus 20 dp. x - width/2 then
            // centres the tip over the button, and the y offset lifts it 85 dp higher.
            int width = (int) pFont.measureText(msghint) + DensityUtil.dpToPx(voiceButton.getContext(), 20);
            TipPopupWindow tip = TipPopupWindow.create(getActivity(),
                    1200,
                    R.layout.layout_follow_tip_down,
                    false,
                    0);

            // Any exception from showing the popup is printed and swallowed, so a failed tip does
            // not disrupt the recording flow.
            try {
                tip.show(messageInputView, msghint, x - width / 2, y - DensityUtil.dpToPx(voiceButton.getContext(), 85));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onRecordFinished(final String filePath, final int duration) {
            // The send is delayed 500 ms. An empty file path sends nothing. Otherwise the audio
            // content carries the local file path and duration, and it is sent with type code 4.
            messagesList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatPresenter == null) {
                        return;
                    }
                    if (!StringUtils.isEmpty(filePath)) {
                        IMChatContent chatContentEntity = new IMChatContent();
                        IMChatMessageAudioContent voiceContent = new IMChatMessageAudioContent();
                        chatContentEntity.audio_content = voiceContent;
                        voiceContent.localurl = filePath;
                        voiceContent.duration = duration;

                        chatPresenter.sendContent(chatContentEntity, 4);
                    }
                }
            }, 500);
        }

        @Override
        public void onRecordStart() {

        }
    };

    /**
     * Looks up every child view and installs the click, refresh and touch listeners. The title bar
     * style and title text are chosen from peerType and isDialogMode, so both must already be set
     * by onViewHidden.
     */
    private void bindViews() {
        chatRootLayout = (KPSwitchRootLinearLayout) findViewById(R.id.chat_root);
        titleBar = (ConstraintLayout) findViewById(com.wellara.chorus.R.id.title_bar);
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        backButton = (ImageButton) findViewById(com.wellara.chorus.R.id.back);
        personButton = (ImageButton) findViewById(R.id.title_chat_person);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        messagesList = (MessagesListView) findViewById(R.id.messagesList);
        chatClickView = findViewById(R.id.chat_click_view);
        messageInputView = (MessageInputView) findViewById(R.id.chat_input);
        panelRootLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        emojiconView = (EmojiconView) findViewById(R.id.emoji_view);
        giftView = (IMGiftView) findViewById(R.id.gift_view);

        followTextView = (TextView) findViewById(R.id.follow_tv);

        inRoomLayout = (ConstraintLayout) findViewById(R.id.in_room_layout);
        inRoomDescView = (TextView) findViewById(R.id.in_room_desc);
        fastChatSuspendView = (FastChatSuspendView) findViewById(R.id.fast_chat_suspend_view);
        friendshipView = (SimpleDraweeView) findViewById(R.id.friendship_view);
        inRoomBackgroundView = (IKSVGAImageView) findViewById(R.id.in_room_background);


        inRoomLayout.setOnClickListener(this);


        followTextView.setOnClickListener(this);
        friendshipView.setOnClickListener(this);




        inRoomDescView.setSelected(true);

        // A submitted quick phrase goes through submitQuickLanguage for rate limiting and
        // tracking. Opening the quick chat settings first hides the soft keyboard.
        fastChatSuspendView.setDoSubmitListener((text) -> submitQuickLanguage(text));
        fastChatSuspendView.setOnClickFastChatSettingListener(() -> hideKeyboard());

        // A pull to refresh loads older history through refreshListener.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        personButton.setOnClickListener(v -> openPrivateChat(v));

        // Chat mode gets a title from the peer's display name, or a default string when there is
        // no peer. System-message mode gets a fixed title, a disabled person button, and the
        // empty-list view.
        if (peerType != 0) {
            if (isDialogMode) {
                titleBar.setBackgroundColor(Color.TRANSPARENT);
                chatRootLayout.setBackgroundResource(R.drawable.shape_mx_dialog_bg);
            } else {
                titleBar.setBackgroundColor(Color.WHITE);
                chatRootLayout.setBackgroundColor(Color.WHITE);
            }

            String title = ContextUtils.getString(R.string.chat_title_default);
            if (peerUser != null) {
                title = UserViewUtils.getDisplayName(peerUser.nick, peerUser.id);
            }
            titleView.setText(title);
            showFriendshipPlaceholder();
        } else {
            emptyListView = findViewById(R.id.list_emptyview);
            titleView.setText("系统消息");
            personButton.setEnabled(false);
        }

        // A touch on the message area closes input after 50 ms. The keyboard is hidden if it is
        // shown. The gift panel is closed through switchInputPanel; with showAnim false and the
        // gift panel visible, the call falls into the branch that hides the gift and panel views.
        // The emoji panel is hidden directly. Returning false lets the same touch still reach the
        // views underneath.
        chatClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatClickView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keyboardShown) {
                                KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
                            }
                            if (panelRootLayout.getVisibility() == VISIBLE) {
                                // hide gift panel
                                if (giftView.getVisibility() == VISIBLE) {
                                    switchInputPanel(messageInputView.getGiftButton().getId(), false);
                                }
                                if (emojiconView.getVisibility() == VISIBLE) {
                                    panelRootLayout.setVisibility(GONE);
                                    messageInputView.getEmojiBtn().setImageResource(R.drawable.emoji_btn_selector);
                                }
                            }
                        }
                    }, 50);
                }
                return false;
            }
        });

        // Tracks keyboard visibility alongside the KeyboardUtil binding; both write keyboardShown.
        // When the keyboard shows, the in-room strip and the fast-chat bar hide. When it hides,
        // they return. The adapter refresh on hide runs only when fast chat is enabled.
        keyboardPopupWindow = new KeyboardPopupWindow(getActivity());
        keyboardPopupWindow.setOnKeyboardStatusChangeListener(new KeyboardStatusListener() {
            @Override
            public void onKeyboardShown(float keyboardHeight) {
                keyboardShown = true;
                if (inRoomFlag && isDialogMode && inRoomLayout != null) {
                    inRoomLayout.setVisibility(View.GONE);
                }
                if (QuietlyGreetManager.INSTANCE.getFastChatEnabled() && fastChatSuspendView != null) {
                    fastChatSuspendView.setVisibility(View.GONE);
                }
                refreshInputPanel();
            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = false;
                if (inRoomFlag && isDialogMode && inRoomLayout != null) {
                    inRoomLayout.setVisibility(View.VISIBLE);
                }
                if (QuietlyGreetManager.INSTANCE.getFastChatEnabled() && fastChatSuspendView != null) {
                    fastChatSuspendView.setVisibility(View.VISIBLE);
                    refreshInputPanel();
                }
            }
        });
    }

    /**
     * Sends a quick phrase as an ordinary text message and records which phrase was used. When a
     * peer is known and QuietlyGreetManager refuses another fast chat, it shows a toast and
     * nothing is sent. It returns null as the Unit result that the listener expects.
     */
    private Unit submitQuickLanguage(String qui_lan) {
        if (peerUser != null) {
            if (!QuietlyGreetManager.canSendFastChat(peerUser.id)) {
                KotlinExtendsKt.showToast("手速太快了 歇会吧");
                return null;
            }
        }
        sendTextMessage(qui_lan);
        TrackHuntingQuickLanguageClick trackHuntingQuickLanguageClick = new TrackHuntingQuickLanguageClick();
        trackHuntingQuickLanguageClick.qui_lan = qui_lan;
        Trackers.getInstance().sendTrackData(trackHuntingQuickLanguageClick);
        return null;
    }

    private Unit hideKeyboard() {
        KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
        return null;
    }

    /**
     * The keyboard-state callback in setupInputPanel resets this from the keyboard icon to the
     * emoji icon whenever the keyboard appears.
     */
    private int emojiButtonState; // drawable currently shown on the emoji button

    /**
     * Hides the keyboard, then opens the peer's profile with the "private_msg" source. Nothing
     * opens when there is no peer.
     */
    private void openPrivateChat(View v) {
        KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
        if (peerUser == null) {
            return;
        }
        DMGT.openUserProfileModel(getActivity(), peerUser, true, "private_msg");
    }

    /**
     * Connects the emoji grid to the input field. Backspace deletes from the edit text, and a tap
     * inserts the chosen emoji at the field.
     */
    private void initEmojiListeners() {
        EmojiconView.EmojiconBackspaceListener backspaceListener = new EmojiconView.EmojiconBackspaceListener() {
            @Override
            public void onBackspaceClicked() {
                EmojiconView.deleteBackspace(messageInputView.getInputEditText());
            }
        };
        emojiconView.setOnEmojiconBackspaceClickedListener(backspaceListener);

        EmojiconView.EmojiconClickListener clickListener = new EmojiconView.EmojiconClickListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconView.insertEmoji(messageInputView.getInputEditText(), emojicon);
            }
        };
        emojiconView.setOnEmojiconClickedListener(clickListener);
    }

    /**
     * Binds the panel root to the keyboard through KeyboardUtil. On each change it stores
     * keyboardShown and refreshes the adapter. When the keyboard appears while the emoji button
     * shows the keyboard icon, the button goes back to the emoji icon.
     */
    private void setupInputPanel(MessageInputView input) {
        panelRootLayout.setIgnoreRecommendHeight(true);
        KeyboardUtil.bindKeyboardPanel(getActivity(), chatRootLayout, panelRootLayout, new KeyboardUtil.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean keyboardShown) {
                IMChattingView.this.keyboardShown = keyboardShown;
                refreshInputPanel();

                if (keyboardShown) {
                    if (emojiButtonState == R.drawable.msg_keybored_sector) {
                        emojiButtonState = R.drawable.emoji_btn_selector;
                        messageInputView.getEmojiBtn().setImageResource(emojiButtonState);
                    }
                }
            }
        });
    }

    /**
     * Resumes after the first load newer messages, to catch anything that arrived while away. A
     * pending relation change from an IntPair event shows the defriend notice once. The follow
     * relation is fetched again on every resume for a non-system peer.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (!firstResume) {
            chatPresenter.loadNewerMessages();
        }
        firstResume = false;

        // check user removed myself yet
        if (needRefreshRelation) {
            scheduleRefresh();
            needRefreshRelation = false;
        }

        if (peerUser != null && peerType != 0) {
            UserInfoCtrl.getImpl().getUserRelation(relationCallback, peerUser.id);
        }
    }

    /**
     * Applies only successful results, meaning dm_error is 0. It stores the relation on peerUser
     * and shows the follow button for the relation strings "befollow", "be_followed" and the
     * literal "null", hiding it for any other value. Errors leave the button as it was.
     */
    private UserRelationListener.RelationCallback relationCallback = new UserRelationListener.RelationCallback() {

        @Override
        public void onRelationLoaded(UserRelationModel result) {
            if (result != null && result.dm_error == 0) {
                peerUser.relation = result.relation;
                if ("befollow".equals(result.relation) || "be_followed".equals(result.relation) || "null".equals(result.relation)) {
                    followTextView.setVisibility(View.VISIBLE);

                } else {
                    followTextView.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public void onRelationError(int errorCode, String error) {
        }
    };

    /**
     * Shows the defriend notice 500 ms later on the main thread. The subscription is handed to the
     * presenter through addSubscription.
     */
    private void scheduleRefresh() {
        Subscription sub = Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe((val) -> showDefriendedDialog(val));
        chatPresenter.addSubscription(sub);
    }

    private void showDefriendedDialog(Long val) {
        new IkAlertDialog.Builder(getActivity()).setMessage(R.string.chat_defriend_tips).setPositiveButton("我知道了", null).show();
    }

    /**
     * Does nothing until initMessageAdapter has created the adapter; the keyboard callbacks can
     * fire before that.
     */
    private void refreshInputPanel() {
        if (messagesAdapter != null) {
            messagesAdapter.refresh();
        }
    }

    /**
     * @param id       do switch for this panel: emoji or gift
     * @param showAnim open the gift panel even when it is already showing
     */
    private void switchInputPanel(int id, boolean showAnim) {
        // For the emoji button: with the gift panel open, it goes to the keyboard if the keyboard
        // was up when the gift panel opened, and to the emoji panel otherwise. With the emoji
        // panel open, it goes to the keyboard. Otherwise it opens the emoji panel. For the gift
        // button, the gift panel opens unless it is already showing, or when showAnim forces it.
        // Any other id closes the panels.
        boolean showGiftPanel = false;
        boolean showKeyboard = false;
        boolean showEmojiPanel = false;
        if (id == R.id.emojiButton) {
            if (giftView.getVisibility() == VISIBLE && panelRootLayout.getVisibility() == VISIBLE) {
                showKeyboard = giftPanelWasOpen;
                showEmojiPanel = !giftPanelWasOpen;
            } else if (emojiconView.getVisibility() == VISIBLE && panelRootLayout.getVisibility() == VISIBLE) {
                showKeyboard = true;
            } else {
                showEmojiPanel = true;
            }
        } else if (id == R.id.giftButton) {
            if (showAnim || giftView.getVisibility() != VISIBLE || panelRootLayout.getVisibility() != VISIBLE) {
                showGiftPanel = true;
            }
        }


        int emojiIconId = R.drawable.emoji_btn_selector;
        if (showGiftPanel) {
            // Captured before hideKeyboard below, so it holds the keyboard state from before the
            // gift panel opened. For example, if the keyboard is up and gift is tapped, the emoji
            // button shows the keyboard icon, and the next emoji tap reopens the keyboard.
            giftPanelWasOpen = keyboardShown;
            panelRootLayout.setVisibility(VISIBLE);
            emojiconView.setVisibility(GONE);
            giftView.setVisibility(VISIBLE);
            giftView.startGiftWall();

            messageInputView.getGiftButton().setSelected(true);
            // The text input row is hidden while the gift panel shows and restored in the branch
            // below.
            messageInputView.getInputPanel().setVisibility(GONE);
            KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
            emojiButtonState = giftPanelWasOpen ? R.drawable.msg_keybored_sector : emojiIconId;
            messageInputView.getEmojiBtn().setImageResource(emojiButtonState);
        } else {
            // Every non-gift outcome first resets to a closed panel with the input row visible;
            // the emoji panel is then reopened only if chosen.
            giftView.setVisibility(GONE);
            panelRootLayout.setVisibility(GONE);
            messageInputView.getGiftButton().setSelected(false);
            messageInputView.getInputPanel().setVisibility(VISIBLE);


            if (showEmojiPanel) {
                panelRootLayout.setVisibility(VISIBLE);
                emojiconView.setVisibility(VISIBLE);
                giftView.setVisibility(GONE);
                KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
                messageInputView.getEmojiBtn().setImageResource(emojiButtonState = R.drawable.msg_keybored_sector);
            } else if (showKeyboard) {
                // The edit text takes focus before the keyboard is requested, so the keyboard
                // attaches to it.
                messageInputView.getInputEditText().requestFocus();
                KeyboardUtil.showKeyboard(messageInputView.getInputEditText(), getContext());
                messageInputView.getEmojiBtn().setImageResource(emojiButtonState = R.drawable.emoji_btn_selector);
            }
        }
        refreshInputPanel();
    }

    /**
     * Returns false for empty input, leaving it unsent. Otherwise it posts the send to this view's
     * message queue and returns true at once, before the message is actually handed to the
     * presenter.
     */
    @Override
    public boolean send(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        post(() -> {
            submitText(input);
        });

        AppLogger.debug("IMChattingView", "onSubmit: " + input);
        return true;
    }

    private void submitText(CharSequence input) {

        sendTextMessage(input);
    }

    /**
     * Each photo with a non-empty path becomes its own image message, sent with type code 2. Width
     * and height come from the first two entries of BitmapUtils.getImageSize. A null or empty list
     * sends nothing.
     */
    public void sendPhotoMessages(List<PhotoInfo> toSend) {
        if (CollectionUtils.isEmpty(toSend)) {
            return;
        }
        for (PhotoInfo photoInfo : toSend) {
            if (TextUtils.isEmpty(photoInfo.path)) {
                continue;
            }
            IMChatContent contentEntity = new IMChatContent();
            int[] size = BitmapUtils.getImageSize(photoInfo.path);

            IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
            imageContent.width = size[0];
            imageContent.height = size[1];
            imageContent.localUrl = photoInfo.path;
            contentEntity.image_content = imageContent;
            chatPresenter.sendContent(contentEntity, 2);
        }
    }

    /**
     * Sends one photo with no path check. The camera callback in onClick calls it only after
     * confirming the file exists.
     */
    public void sendPhotoMessage(PhotoInfo photoInfo) {


        IMChatContent contentEntity = new IMChatContent();

        IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
        contentEntity.image_content = imageContent;
        int[] size = BitmapUtils.getImageSize(photoInfo.path);
        imageContent.width = size[0];
        imageContent.height = size[1];
        imageContent.localUrl = photoInfo.path;

        chatPresenter.sendContent(contentEntity, 2);
    }

    /**
     * Requests older history and stops the spinner after 500 ms whatever the result.
     * prependOlderMessages also stops it as soon as results arrive.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            chatPresenter.loadOlderMessages();

            Subscription sub = AndroidSchedulers.mainThread()
                    .createWorker()
                    .schedule(new Action0() {
                               @Override
                               public void call() {
                                   swipeRefreshLayout.setRefreshing(false);
                               }
                           }
                            , 500,
                            TimeUnit.MILLISECONDS
                    );
            chatPresenter.addSubscription(sub);
        }
    };

    /**
     * Set by the block query in onViewHidden and by IntPair events.
     */
    private boolean inBlacklist;

    /**
     * Set by an IntPair value of 0 and consumed by the next onActivityResume, which shows the
     * defriend notice and clears it.
     */
    private boolean needRefreshRelation;

    /**
     * Maps an image cache key to the local file path seen for it, so a rebind without a local path
     * can still use the file. Entries are only added here, never removed.
     */
    private final Map<String, String> imageUrlCache = new HashMap<>();
    private IKSVGAImageView inRoomBackgroundView;

    /**
     * Has an effect only when emptyListView exists, which is the system-message screen. There it
     * shows the empty view for zero items and hides it otherwise.
     */
    private void updateEmptyView() {
        if (emptyListView != null) {
            if (messagesAdapter.getItemCount() == 0) {
                emptyListView.setVisibility(VISIBLE);
            } else {
                emptyListView.setVisibility(GONE);
            }
        }
    }

    /**
     * Builds the adapter from selfUid, the message holders and the image loader, attaches it to
     * the list, and registers handlers for long-press and for avatar, voice, failed-send, gift
     * reminder, image and quick-reply taps.
     */
    private void initMessageAdapter() {
        final MessageHolders holdersConfig = new MessageHolders();
        messagesAdapter = new MessagesListAdapter<>(selfUid, holdersConfig, imageLoader);
        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<UiMessageEntity>() {
            @Override
            public void onMessageLongClick(UiMessageEntity message) {

                // Before the operation dialog opens, sender and receiver uids are filled in from
                // whether the message's user id equals selfUid, using the peer's id for the other
                // side.
                if (message != null && message.getMsgUiUser() != null
                        && message.getMsgUiUser().getId() != null) {
                    if (peerUser != null) {
                        if (message.getMsgUiUser().getId().equals(selfUid)) {
                            message.setSenderUid(selfUid);
                            message.setReceiverUid(String.valueOf(peerUser.id));
                        } else {
                            message.setSenderUid(String.valueOf(peerUser.id));
                            message.setReceiverUid(selfUid);
                        }
                    }

                }
                showMessageOperDialog(message);
            }
        });

        messagesList.setAdapter(messagesAdapter, false);
        // The empty-view toggle follows full changes, inserts and removals. Item range changes
        // without a count change do not trigger it.
        messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });

        messagesAdapter.addViewClickListener(R.id.messageUserAvatar, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, UiMessageEntity message) {
                // System messages ignore avatar taps. An id that fails to parse as an int leaves
                // uid at 0, and a uid of 0 or less never opens a profile.
                if (peerType == 0) { //系统消息不需要响应
                    return;
                }
                int uid = 0;
                try {
                    uid = Integer.parseInt(message.getMsgUiUser().getId());
                } catch (Exception e) {
                }
                if (uid > 0) { //不能跳转到0
                    DMGT.openUserProfileFrom(getActivity(), uid, "private_msg");
                }
            }
        });

        messagesAdapter.addViewClickListener(R.id.imchat_left_click, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, final UiMessageEntity message) {
                // The unread flag is set locally before the request. When the server reports
                // success, the presenter marks the voice message read by its id and sequence id. A
                // missing peer, or a selfUid of "0", stops the handler before anything changes.
                final long msgId = Long.parseLong(message.getMsgUiId());
                if (EmptyChecks.isNull(peerUser) || selfUid.equals("0"))
                    return;
                message.setVoiceUnRead(1);
                Subscription sub = IMChatNetManager.markMessageRead(msgId, peerUser.id, Long.parseLong(selfUid)).subscribe(
                        new Action1<ModelHttpResponse<BaseModel>>() {
                            @Override
                            public void call(ModelHttpResponse<BaseModel> response) {
                                if (response.success) {
                                    chatPresenter.markVoiceRead(message.getMsgUiId(), message.getMsgUiSeqId());
                                }
                            }
                        });

                chatPresenter.addSubscription(sub);

            }
        });

        messagesAdapter.addViewClickListener(R.id.msg_fail, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, UiMessageEntity message) {
                // Tapping the failure mark resends the message, with repeated taps suppressed by
                // ClickUtils.
                if (ClickUtils.isClickAllowed(view)) {    //防多快链点
                    chatPresenter.resendMessage(getActivity(), message);
                }
            }
        });

        messagesAdapter.addViewClickListener(R.id.chatGiftRemind, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, UiMessageEntity message) {
                if (ClickUtils.isClickAllowed(view)) {    //防多快链点
                    // showAnim is true here, so a gift reminder tap opens the gift panel, or
                    // restarts the gift wall if the panel is already showing.
                    switchInputPanel(R.id.giftButton, true);
                }
            }
        });


        messagesAdapter.addViewClickListener(R.id.image, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, UiMessageEntity message) {
                if (ClickUtils.isClickAllowed(view)) {  //防多快链点
                    // The viewer receives the whole item list along with the tapped message, so it
                    // can page through the conversation's images.
                    chatPresenter.openImageViewer(getActivity(), view, message, messagesAdapter.getItems());
                }
            }
        });

        messagesAdapter.addViewClickListener(R.id.button_quick_reply, new MessagesListAdapter.OnViewClickListener<UiMessageEntity>() {
            @Override
            public void onViewClick(View view, UiMessageEntity message) {
                if (ClickUtils.isClickAllowed(view)) {
                    // A quick-reply tap sends an auto reply with the quick type.
                    sendAutoReply(true);
                }
            }
        });

    }

    /**
     * Takes effect only after onViewHidden has bound the views; before that, backButton is null
     * and the listener is dropped.
     */
    public void setBackClickListener(View.OnClickListener listener) {
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(listener);
    }

    /**
     * Closes one layer per back press: the keyboard first, then the gift panel, then the emoji
     * panel. It returns true when it consumed the press. If the panel root is visible but neither
     * child panel is, it returns false and the host handles back.
     */
    public boolean handleBackPressed() {
        if (keyboardShown) {
            KeyboardUtil.hideKeyboard(messageInputView.getInputEditText(), getContext());
            return true;
        } else if (panelRootLayout.getVisibility() == VISIBLE) {
            if (giftView.getVisibility() == VISIBLE) {
                switchInputPanel(messageInputView.getGiftButton().getId(), false);
                return true;
            } else if (emojiconView.getVisibility() == VISIBLE) {
                panelRootLayout.setVisibility(GONE);
                messageInputView.getEmojiBtn().setImageResource(R.drawable.emoji_btn_selector);
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the text in text content and sends it with type code 1. Analytics reporting happens
     * only when a peer is known.
     */
    private void sendTextMessage(CharSequence input) {
        IMChatContent chatContentEntity = new IMChatContent();
        IMChatMessageTextContent chatMessageText = new IMChatMessageTextContent();
        chatMessageText.content = input.toString();
        chatContentEntity.text_content = chatMessageText;
        chatPresenter.sendContent(chatContentEntity, 1);
        AppLogger.debug("IMChattingView", "sendTextMessage: contentEntity=" + chatContentEntity);

        if (peerUser == null) {
            return;
        }

        UmengEventReporter.reportPrivateChat("" + peerUser.id);
    }

    /**
     * Sends a text message with empty content. quick_reply_type is 2 for a quick reply and 1
     * otherwise. The quick case sends a quick-reply tracking event; the other case sends an
     * auto-greet event carrying the peer uid.
     */
    private void sendAutoReply(boolean isQuickly) {
        IMChatContent chatContentEntity = new IMChatContent();
        IMChatMessageTextContent chatMessageText = new IMChatMessageTextContent();
        chatMessageText.content = "";
        chatMessageText.quick_reply_type = isQuickly ? 2 : 1;
        chatContentEntity.text_content = chatMessageText;
        chatPresenter.sendContent(chatContentEntity, 1);
        AppLogger.debug("IMChattingView", "sendTextMessage: contentEntity=" + chatContentEntity);

        if (peerUser == null) {
            return;
        }
        if (isQuickly) {
            TrackIMQuickReplyClick trackIMQuickReplyClick = new TrackIMQuickReplyClick();
            Trackers.getInstance().sendTrackData(trackIMQuickReplyClick);
        } else {
            TrackIMAutoGreetClick trackIMAutoGreetClick = new TrackIMAutoGreetClick();
            trackIMAutoGreetClick.obj_uid = String.valueOf(peerUser.id);
            Trackers.getInstance().sendTrackData(trackIMAutoGreetClick);

        }
        UmengEventReporter.reportPrivateChat("" + peerUser.id);
    }

    /**
     * The greenrobot EventBus delivers events to onEventMainThread methods on the main thread.
     * Code 12 carries a friendship badge URL in the message, code 5 triggers loading newer
     * messages, and other codes are ignored.
     */
    public void onEventMainThread(CodeMessage msgEvent) {
        if (msgEvent == null) {
            return;
        }
        AppLogger.debug("IMChattingView", "会话页 onEventMainThread: type=" + msgEvent.code);

        switch (msgEvent.code) {
            case 12:
                showFriendshipImage(msgEvent.message);
                break;
            case 5:
                onNewMessageEvent(msgEvent);
                break;
        }
    }

    /**
     * @param url
     *         亲密度认证图标
     */
    private void showFriendshipImage(String url) {
        // An empty URL leaves the badge as it was; it is not hidden.
        if (!StringUtils.isEmpty(url)) {
            friendshipView.setImageURI(url);
            friendshipView.setVisibility(VISIBLE);
        }
    }

    /**
     * The event contents are not used; any new-message event reloads newer messages from the
     * presenter.
     */
    private void onNewMessageEvent(CodeMessage eventnew) {
        AppLogger.debug("IMChattingView", "onNewMessage: 收到新消息");
        chatPresenter.loadNewerMessages();
    }

    /**
     * A PlainHolder event, posted from the gift module, also reloads newer messages.
     */
    public void onEventMainThread(PlainHolder plainHolder) {
        chatPresenter.loadNewerMessages();
    }

    public void onEventMainThread(IntPair intPair) {
        if (intPair == null) {
            return;
        }
        AppLogger.debug("IMChattingView", "onEventMainThread: 拉黑状态刷新 " + intPair.value);
        // Value 3 clears the block state and any pending notice. Value 0 sets both, so the next
        // resume shows the defriend notice. Other values change nothing.
        if (intPair.value == 3) {
            inBlacklist = false;
            needRefreshRelation = false;
        } else if (intPair.value == 0) {
            inBlacklist = true;
            needRefreshRelation = true;
        }
    }

    /**
     * Shown when a send fails with error 701. Confirming broadcasts the "mess"/"no_money" action
     * through MessageService and sends a first-recharge tracking event. Cancelling only closes the
     * dialog.
     */
    private void showNotEnoughGoldDialog() {
        new IkAlertDialog.Builder(getActivity())
                .setTitle(R.string.global_tip)
                .setMessage(R.string.charge_not_enough_goldcoin)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceCenter.get(MessageService.class).broadcast(getActivity(), "mess", "no_money");

                        TrackPayFirstRecharge trackPayFirstRecharge = new TrackPayFirstRecharge();
                        trackPayFirstRecharge.enter = "mess";
                        trackPayFirstRecharge.stage = "neg";
                        Trackers.getInstance().sendTrackData(trackPayFirstRecharge);
                    }
                })
                .show();
    }

    /**
     * Zero, the default, means system-message mode. It is set from viewParam.peerType in
     * onViewHidden.
     */
    private int peerType = 0;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.debug("IMChattingView", "onAttachedToWindow: ");
        // The isRegistered check keeps a reattach from registering this view twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppLogger.debug("IMChattingView", "onDetachedFromWindow: ");
        // The presenter is released on every detach and is not recreated, so the view is not
        // expected to keep working after being reattached.
        chatPresenter.release();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(keyboardPopupWindow!=null)
        {
            keyboardPopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    //显示X在X房间
    @Override
    public void showRelationRoom(UserRelationRoomModel.UserRelationRoomData userRelationRoomModel) {
        // Both views must exist. Without room data, or without live_info, the strip is hidden.
        // Otherwise liveId is stored even when the peer is not in a room, and the strip plus its
        // background animation show only when isInRoom is true.
        if ((inRoomLayout != null) && (inRoomDescView != null)) {
            if (userRelationRoomModel != null && userRelationRoomModel.live_info != null) {
                liveId = userRelationRoomModel.live_info.id;
                inRoomFlag = userRelationRoomModel.isInRoom();
                if (userRelationRoomModel.isInRoom()) {
                    inRoomLayout.setVisibility(VISIBLE);
                    inRoomDescView.setText("正在" + userRelationRoomModel.live_info.name);
                    inRoomBackgroundView.startPlay();

                } else {
                    inRoomLayout.setVisibility(GONE);
                }
                return;
            }
            inRoomLayout.setVisibility(GONE);
        }
    }

    @Override
    public void playShowAnimation() {

    }

    @Override
    public void addMessages(List<IChatMessage> messageEntities) {
        // Merges the first screen of messages into the adapter's item list. Entries with
        // delete_flag 1 are skipped. An existing equal entry is replaced, and any other entry is
        // appended. Entries with delete_flag 2 get status 2, which also hides the copy option in
        // the operation dialog.
        AppLogger.debug("IMChattingView", "firstScreenMessages: 加载首屏幕消息结果 "
                + (messageEntities != null ? messageEntities.size() : "null"));
        if (!CollectionUtils.isEmpty(messageEntities)) {

            List<UiMessageEntity> messagesAdapterItems = messagesAdapter.getItems();

            for (int i = 0; i < messageEntities.size(); i++) {
                IChatMessage message = messageEntities.get(i);

                if (message.getDelete_flag() == 1) {
                    continue;
                }

                UiMessageEntity uiMessage = chatPresenter.buildUiMessage(message, message.getSeq_id());
                if (!EmptyChecks.isNull(uiMessage)) {
                    if (message.getDelete_flag() == 2) { //撤回标志
                        uiMessage.setMsgUiStatus(2);
                    }
                    int index = messagesAdapterItems.indexOf(uiMessage);
                    if (index >= 0) {
                        messagesAdapterItems.set(index, uiMessage);
                    } else {
                        messagesAdapterItems.add(uiMessage);
                    }
                }
            }
            // Sorts by message id as a number, then by seq id, so "9" comes before "12" even
            // though it would sort after it as text. For equal ids, seq 3 sorts before seq 5.
            Collections.sort(messagesAdapterItems, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEntities((UiMessageEntity) lhs, (UiMessageEntity) rhs);
                }

                // Orders by getMsgUiId as numbers, and by seq id when the ids are equal. A null on
                // either side counts as equal.
                public int compareEntities(UiMessageEntity a, UiMessageEntity b) {
                    if (a == null || b == null) {
                        return 0;
                    }
                    int result = Long.compare(Long.parseLong(a.getMsgUiId()), Long.parseLong(b.getMsgUiId()));
                    if (result == 0) {
                        return (int) (a.getMsgUiSeqId() - b.getMsgUiSeqId());
                    }
                    return result;
                }
            });

            messagesAdapter.setMessages(messagesAdapterItems, false);
            // The scroll to the last row waits 100 ms so the adapter has the new items before
            // scrolling.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messagesList != null && messagesAdapter.getItemCount() > 0) {
                        messagesList.scrollToPosition(messagesAdapter.getItemCount() - 1);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void insertMessages(List<IChatMessage> messageEntities) {
        AppLogger.debug("IMChattingView", "newMessages: 加载消息结果 "
                + (messageEntities != null ? messageEntities.size() : "null"));
        if (!CollectionUtils.isEmpty(messageEntities)) {
            List<UiMessageEntity> messagesAdapterItems = messagesAdapter.getItems();
            // Existing ids are collected first so that messages already shown are not added again.
            // The comparison uses the string form of getMsgid.
            Set<String> exists = new HashSet<>();
            for (UiMessageEntity uiMessageEntity : messagesAdapterItems) {
                exists.add(uiMessageEntity.getMsgUiId());
            }

            Collections.sort(messageEntities, new MessageSorter());
            LinearLayoutManager layoutManager = (LinearLayoutManager) messagesList.getLayoutManager();
            // Decided once, before adding, from whether the user is near the end. For example,
            // with 20 items, the last visible position must be at least 14 for new messages to
            // scroll the list.
            boolean scrollToBottom = layoutManager.findLastVisibleItemPosition() > (layoutManager.getItemCount() - 7);
            for (int i = 0; i < messageEntities.size(); i++) {
                IChatMessage message = messageEntities.get(i);

                // filter exist
                if (exists.contains(String.valueOf(message.getMsgid()))) {
                    continue;
                }

                if (message.getDelete_flag() == 1) {
                    continue;
                }

                UiMessageEntity uiMessage = chatPresenter.buildUiMessage(message, message.getSeq_id());
                if (!EmptyChecks.isNull(uiMessage)) {
                    if (message.getDelete_flag() == 2) { //撤回标志
                        uiMessage.setMsgUiStatus(2);
                    }
                    // Each message is added individually, in MessageSorter order, with the same
                    // scroll decision.
                    messagesAdapter.addMessage(uiMessage, scrollToBottom);
                }
            }
        }
    }

    @Override
    public void prependOlderMessages(List<IChatMessage> messageEntities) {
        AppLogger.debug("IMChattingView", "historyMessageGet: 加载消息结果 "
                + (messageEntities != null ? messageEntities.size() : "null"));
        // Stops the pull-to-refresh spinner even when the result is empty or null.
        swipeRefreshLayout.setRefreshing(false);
        if (messageEntities != null && messageEntities.size() > 0) {
            List<UiMessageEntity> items = new ArrayList<>();
            List<UiMessageEntity> messagesAdapterItems = messagesAdapter.getItems();
            Set<String> exists = new HashSet<>();
            for (UiMessageEntity uiMessageEntity : messagesAdapterItems) {
                exists.add(uiMessageEntity.getMsgUiId());
            }
            for (int i = 0; i < messageEntities.size(); i++) {
                IChatMessage message = messageEntities.get(i);

                // filter exist
                if (exists.contains(String.valueOf(message.getMsgid()))) {
                    continue;
                }

                if (message.getDelete_flag() == 1) {
                    continue;
                }

                UiMessageEntity uiMessage = chatPresenter.buildUiMessage(message, message.getSeq_id());
                if (!EmptyChecks.isNull(uiMessage)) {
                    if (message.getDelete_flag() == 2) { //撤回标志
                        uiMessage.setMsgUiStatus(2);
                    }
                    items.add(uiMessage);
                }
            }

            // The older messages are not sorted here; they are prepended together in the order the
            // presenter supplied them, minus duplicates and deleted entries.
            messagesAdapter.prependMessages(items, false);
        }
    }

    @Override
    public void onMessageSent(IChatMessage message, boolean succ, int errCode, String errMsg, long seqId) {
        AppLogger.debug("IMChattingView", "onChatMsgNetCallback: errCode="+errCode+" err_msg="+errMsg + " thread="+Thread.currentThread().getId());

        // Error 701 shows the not-enough-gold dialog and -1 shows a network toast; both return
        // early. Any other nonzero code shows errMsg and then still runs the success refresh if
        // succ is true.
        if (701 == errCode) {
            showNotEnoughGoldDialog();
            return;
        }

        if (errCode == -1) {
            ToastUtils.show("网络连接失败，请检查网络");
            return;
        }
        if (errCode != 0) {
            ToastUtils.show(errMsg);
        }

        if (succ) {
            if (chatPresenter != null) {
                chatPresenter.refreshView();
            }
        }
    }

    @Override
    public void onMessageUpdated(IChatMessage message, boolean succ, long seqId) {
        AppLogger.debug("IMChattingView", "sendMessageAgainNetCallback: 消息发送，更新UI seqId=" + seqId);

        if (message == null) {
            return;
        }

        UiMessageEntity uiMessage = chatPresenter.buildUiMessage(message, seqId);
        // A successful send, or a seq id already present in the adapter, updates the existing row
        // and prunes presenter subscriptions. Otherwise the message is appended and the list
        // scrolls to it.
        boolean useOldMessage = succ || (messagesAdapter.findMessage(seqId) != null);

        // The input hint is reset to the default text on every callback with a message.
        messageInputView.setEditHint(ContextUtils.getString(R.string.hint_enter_a_message));


        int sendResult = useOldMessage ? 2 : 0;

        switch (sendResult) {
            case 0:
                messagesAdapter.addMessage(uiMessage, true);
                break;
            case 1:
            case 2:
                messagesAdapter.updateMessage(seqId, uiMessage);
                chatPresenter.pruneSubscriptions();
                break;
            case 4:
                uiMessage.setMsgUiStatus(5);
                messagesAdapter.updateMessage(seqId, uiMessage);
                break;
        }

    }

    @Override
    public void onMessageRemoved(long seqId) {
        // Removes the row whose seq id matches; the presenter calls this after a deletion.
        messagesAdapter.removeMessage(seqId);
    }

    @Override
    public void onMessageStored(IChatMessage message, boolean succ, long seqId) {
        AppLogger.debug("IMChattingView", "sendMessageNetCallback: 消息发送，更新UI seqId=" + seqId);

        if (message == null) {
            return;
        }

        UiMessageEntity uiMessage = chatPresenter.buildUiMessage(message, seqId);
        // Uses the same rule as onMessageUpdated: success or a known seq id updates in place, and
        // anything else is appended with a scroll.
        boolean useOldMessage = succ || (messagesAdapter.findMessage(seqId) != null);

        messageInputView.setEditHint(ContextUtils.getString(R.string.hint_enter_a_message));


        int sendResult = useOldMessage ? 2 : 0;

        switch (sendResult) {
            case 0:
                // message sent
                messagesAdapter.addMessage(uiMessage, true);
                break;
            case 1:
            case 2:
                messagesAdapter.updateMessage(seqId, uiMessage);
                chatPresenter.pruneSubscriptions();
                break;
            case 4:
                uiMessage.setUiSeqId(5);
                messagesAdapter.updateMessage(seqId, uiMessage);
                break;
        }
    }

    /**
     * Dispatches the screen's clicks. The media and panel buttons send a tool tracking event
     * first: "2" for photo, "1" for album, "4" for emoji and "3" for gift. A double click within
     * the ClickUtils window returns before tracking.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friendship_view:
                if (getActivity() != null && peerUser != null) {
                    UserFriendshipDetailsDialog.Launcher.show(getActivity(), peerUser.id, "msg_top");
                }
                break;
            case R.id.photoButton:

                if (ClickUtils.isFastDoubleClick(v)) return;
                TrackMessTool tracker = new TrackMessTool();
                tracker.tool = "2";
                Trackers.getInstance().sendTrackData(tracker);

                // When permissions are missing, the button id is remembered and only the denied
                // permissions are requested with code 100. onPermissionsGranted then replays this
                // click. If the filtered list is empty, or the activity check fails, the flow
                // continues to the camera.
                if (!InkePermission.hasPermission(PermissionHelper.cameraStoragePermissions)) {
                    permissionRequestButtonId = R.id.photoButton;
                    String[] strings = PermissionHelper.filterDeniedPermissions(getActivity(), PermissionHelper.cameraStoragePermissions);
                    if (null != strings && strings.length > 0) {
                        // instanceof also rejects a null activity, so no request is made without
                        // one.
                        if (getActivity() instanceof Activity) {
                            InkePermission.requestPermission(getActivity(),
                                    ContextUtils.getString(R.string.apply_for_permission),
                                    100,
                                    strings);
                            return;
                        }
                    }
                }

                final Uri fileUri = UserViewUtils.pickImageUri();
                PhotoSelector.takePhoto(getActivity(), fileUri, false, 1.0F, new PhotoSelector.PhotoSelectCallback() {

                    @Override
                    public void onPhotosSelected(List<PhotoInfo> toSend) {
                        // Only the first photo is sent, and only if its file exists on disk.
                        if (toSend != null && !toSend.isEmpty() && new File(toSend.get(0).path).exists()) {
                            sendPhotoMessage(toSend.get(0));
                        }
                    }
                });

                break;
            case R.id.albumButton:

                if (ClickUtils.isFastDoubleClick(v)) return;
                TrackMessTool trackMessTool = new TrackMessTool();
                trackMessTool.tool = "1";
                Trackers.getInstance().sendTrackData(trackMessTool);

                // Album access needs storage permission. When it is missing, the request uses the
                // same code 100 and button replay as the camera.
                if (!InkePermission.hasPermission(PermissionHelper.storagePermission)) {
                    permissionRequestButtonId = R.id.albumButton;
                    InkePermission.requestPermission(getActivity(),
                            ContextUtils.getString(R.string.apply_for_permission),
                            100,
                            PermissionHelper.storagePermission);
                    return;
                }
                PhotoSelector.selectMultiple(getActivity(), 3, 9, new PhotoSelector.PhotoSelectCallback() {

                    @Override
                    public void onPhotosSelected(List<PhotoInfo> toSend) {
                        sendPhotoMessages(toSend);
                    }
                });
                break;
            case R.id.emojiButton:

                if (ClickUtils.isFastDoubleClick(v)) return;
                TrackMessTool trackEmoji = new TrackMessTool();
                trackEmoji.tool = "4";
                Trackers.getInstance().sendTrackData(trackEmoji);


                switchInputPanel(v.getId(), false);
                break;
            case R.id.giftButton:

                if (ClickUtils.isFastDoubleClick(v)) return;

                TrackMessTool trackerGift = new TrackMessTool();
                trackerGift.tool = "3";
                Trackers.getInstance().sendTrackData(trackerGift);

                switchInputPanel(v.getId(), false);
                break;
            case R.id.follow_tv:
                if (ClickUtils.isFastDoubleClick(v)) return;

                // followPeer performs the follow here.
                followPeer();

                break;
            case R.id.in_room_layout:
                // A double click or a missing live id ends the click. Entering is refused with a
                // toast when the club manager already reports the same room id.
                if (!ClickUtils.isFastDoubleClick(v) && liveId != null && !liveId.isEmpty()) {
                    //进入直播间
                    if (liveId.equals(ClubManager.getInstance().getRoomId())) {
                        ToastManager.show("你已经在该房间了哟~");
                        return;
                    }

                    DMGT.enterRoomById(getActivity(), liveId, FromRegistry.INSTANCE.getPrivateMsg());
                } else {
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a network (with a toast), without a peer, without a login, or without a
     * cached current user. It then sends follow tracking and asks UserInfoCtrl to follow. The
     * follow button is disabled while the request runs and hidden on success.
     */
    protected void followPeer() {
        if (!Network.isAvailable(getActivity())) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        if (peerUser == null) {

            return;
        }
        if (!UserManager.getInstance().checkLogin(getActivity())) {
            return;
        }

        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }

        // For logger
        if (isDialogMode) {
            String followBtnType = "";
            if ("record".equals(pvManner)) {
                followBtnType = "2";
            } else {
                followBtnType = "1";
            }

            String roomId = "";
            String isAnchor = "user";
            String liveType = "live";
            LiveModel curLive = RoomManager.ins().currentLive;
            if (curLive != null) {
                roomId = curLive.id;
                isAnchor = (curLive.creator != null && curLive.creator.id == peerUser.id) ? "liver" : "user";
                liveType = curLive.live_type;
            }

            LegacyTrackers.sendFollowAction(peerUser.id,
                    followFrom,
                    "1",
                    roomId,
                    followBtnType,
                    isAnchor,
                    "",
                    liveType);
        } else {
            LegacyTrackers.sendFollowAction(peerUser.id, followFrom, "1", "", "", "", "");
        }

        UserInfoCtrl.followUser(peerUser, new UserRelationListener.FollowStatusCallback() {

            @Override
            public void onStart() {
                followTextView.setEnabled(false);
            }

            @Override
            public void onFollowStatus(boolean result) {
                followTextView.setEnabled(true);
                if (result) {
                    ToastManager.show("关注成功");
                    followTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail() {
                followTextView.setEnabled(true);
                ToastManager.show("关注失败");
            }
        });
    }

    @Override
    public void openBannerUrl(String url) {

    }

    @Override
    public void setGiftListModels(ArrayList<GiftModel> arrayList) {

        // The gift list is ignored when it arrives before the adapter exists.
        if (messagesAdapter != null) {
            messagesAdapter.setGiftModels(arrayList);
        }
    }

    @Override
    public void setLoading(boolean tag) {

    }

    @Override
    public ArrayList<UiMessageEntity> getMessages() {
        return messagesAdapter.getItems();
    }

    @Override
    public void appendMessage(UiMessage message) {
        // The message must be a UiMessageEntity, or the cast fails.
        messagesAdapter.addMessage((UiMessageEntity) message);

    }

    /**
     * Remembers which button requested permission. It defaults to the photo button.
     */
    private int permissionRequestButtonId = R.id.photoButton;

    /**
     * Code 100 replays the click of the button that requested the permission.
     */
    public void onPermissionsGranted(int permissionCode, List<String> perms) {
        if (permissionCode == 100) {
            // The replay calls onClick again, so that button's tracking event is sent a second
            // time.
            onClick(findViewById(permissionRequestButtonId));
        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {

    }

    @Override
    public void sendGift2(GiftSendRequest giftSendParam) {
        // Maps the request's giftId, liveId, rcv, linkNum and comboNum onto the gift content's
        // gift_id, gift_name, repeat, sub_res.bundle and num, then sends it with type code 6. A
        // null request sends nothing.
        if (giftSendParam != null) {
            IMChatContent contentEntity = new IMChatContent();
            IMChatMessageGiftContent giftContent = new IMChatMessageGiftContent();
            giftContent.gift_id = giftSendParam.giftId;
            giftContent.gift_name = giftSendParam.liveId;
            giftContent.repeat = giftSendParam.rcv;
            giftContent.sub_res.bundle = giftSendParam.linkNum;
            giftContent.num = giftSendParam.comboNum;
            contentEntity.gift_content = giftContent;
            chatPresenter.sendContent(contentEntity, 6);
        }
    }

    @Override
    public void onChargeClick() {

        // The charge click is forwarded as a "mess"/"click_charge" broadcast through
        // MessageService.
        ServiceCenter.get(MessageService.class).broadcast(getActivity(), "mess", "click_charge");

    }

    @Override
    public void onExchangeClick() {

        DMGT.openDiamondExchange(getActivity());

    }

    /**
     * Cancel and delete are always offered. Copy and its separator are added only for non-empty
     * text whose status is not 2. The dialog is enqueued in AudioDialogQueue rather than shown
     * directly. Copy puts the text on the clipboard, and delete goes through the presenter.
     */
    private void showMessageOperDialog(UiMessageEntity message) {
        IMChatMsgOperDialog dialog = new IMChatMsgOperDialog(getActivity(), message);
        dialog.showItems(IMChatMsgOperDialog.ClickItemType.CANCEL, IMChatMsgOperDialog.ClickItemType.DELETE);
        if (!TextUtils.isEmpty(message.getMsgUiText()) && message.getMsgUiStatus() != 2) {
            dialog.showItems(IMChatMsgOperDialog.ClickItemType.COPY, IMChatMsgOperDialog.ClickItemType.LINE);
        }
        dialog.setClickOperListener(new IMChatMsgOperDialog.ClickListener() {
            @Override
            public void onOperClick(IMChatMsgOperDialog.ClickItemType itemtype, Dialog dialog, UiMessageEntity message) {
                switch (itemtype) {
                    case COPY: {
                        if (message == null) {
                            return;
                        }
                        String text = message.getMsgUiText();
                        UserViewUtils.copyToClipboard(getContext(), text);
                        break;
                    }
                    case DELETE: {
                        chatPresenter.deleteMessage(message);
                        break;
                    }
                    default:
                        break;
                }

            }
        });
        AudioDialogQueue.enqueue(dialog);
    }

    private void showFriendshipPlaceholder() {
    }
}
