/*
 * Takes incoming gift and entrance-effect messages, sorts them into five priority queues, and
 * plays them one at a time as full-screen animations by posting EventBus events for a player to
 * act on. Each call to consumeNextGift removes one message and hands it to playGift. playGift
 * either plays a vehicle directly or builds a FullScreenAnimationInfo and passes it through
 * playAnimation, which starts it or parks it in pendingAnimationQueue. Loading runs through Rx
 * chains that locate the unpacked resource files, downloading and re-queuing the animation when
 * they are missing. Every end path goes through onAnimationEnd or endAnimation, and the lifecycle
 * callbacks control EventBus registration and cleanup.
 */
package com.cyvozo.gift.fullscreen;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.cyvozo.gift.spine.BigGiftSenderNameEvent;
import com.cyvozo.gift.spine.GiftSwitchChangeEvent;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.model.BaseGiftExtraModel;
import com.cyvozo.gift.spine.model.MP4ResourceModel;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloadManager;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloader;
import com.cyvozo.gift.spine.model.callback.ModelCallback;
import com.cyvozo.gift.spine.spine.SpineEndEvent;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;

/**
 * 全屏礼物队列与播放
 */

public class FullScreenGiftContainerPresenter implements FullScreenGiftView {
    /**
     * Gap in milliseconds between one animation ending and playNextRunnable starting the next
     * pending one.
     */
    private int animEndDelay = 3000;
    public Handler mainHandler = new Handler(Looper.getMainLooper());//主线程 Handler
    /**
     * One-element array used as both the playing flag and the monitor for synchronized blocks. The
     * array is final, so every block locks the same object while the flag value inside it changes.
     */
    private final boolean[] animPlayingFlag = {false}; // 礼物动画的播放状态
    /**
     * The animation being played or loaded. The async loading callbacks read it later rather than
     * capturing their own copy, so it holds whatever playAnimation assigned most recently.
     */
    private FullScreenAnimationInfo currentAnimationInfo = null;
    /**
     * Holds FullScreenAnimationInfo objects that arrived while another was playing.
     * playNextRunnable takes them from the head, and the follow-ups for types 7 and 10 are pushed
     * to the front.
     */
    private LinkedList<FullScreenAnimationInfo> pendingAnimationQueue = new LinkedList<>();//等待播放的动画队列
    /**
     * Filled by the download callbacks in addLostGiftToQueue and emptied into
     * pendingAnimationQueue by moveLostGiftsRunnable.
     */
    private ArrayList<FullScreenAnimationInfo> lostAnimationQueue = new ArrayList<>();// 资源下载完成后待重新排队的动画

    private String cachePath = "";
    /**
     * Stamped onto each animation in playAnimation. It is assigned only here, so an info that
     * carries a different non-zero id is rejected by the check in playAnimation.
     */
    private long taskId = System.currentTimeMillis();
    /**
     * Collects the Rx subscriptions from loadAndPlayGift and playWithModel so release can cancel
     * them in one step.
     */
    private rx.subscriptions.CompositeSubscription compositeSubscription = new rx.subscriptions.CompositeSubscription();
    private ConcurrentLinkedQueue<GiftMessage> normalGiftQueue = new ConcurrentLinkedQueue<>();//普通礼物队列
    private ConcurrentLinkedQueue<GiftMessage> enterEffectQueue = new ConcurrentLinkedQueue<>();//进场特效队列
    /**
     * Read by callers through canPlayNextAnimation. playGift, onAnimationEnd, endAnimation and
     * playNextRunnable all change it.
     */
    private boolean canPlayNext = true;//当前是否可以播放下一个礼物
    private ConcurrentLinkedQueue<GiftMessage> bigGiftQueue = new ConcurrentLinkedQueue<>();//大礼物队列-第二插队队列
    private ConcurrentLinkedQueue<GiftMessage> firstPriorityQueue = new ConcurrentLinkedQueue<>();//第一优先队列
    /**
     * Gifts whose sender id matches the logged-in user land here, whatever their price or type.
     */
    private ConcurrentLinkedQueue<GiftMessage> vehicleQueue = new ConcurrentLinkedQueue<>();//自己送的座驾和礼物-最优先队列
    public UserModel user;

    /**
     * The user's portrait is used in playWithModel as the avatar when the gift has no receiver
     * portrait.
     */
    public FullScreenGiftContainerPresenter(UserModel user) {
        this.user = user;
        this.ensureCacheDir();
        // Registration lets the onEventMainThread methods receive SpineEndEvent and
        // GiftSwitchChangeEvent. The isRegistered check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 分发消息，全屏的放进队列
     */
    public void offerFullScreenGift(GiftMessage giftMessage) {
        // A null message is logged and dropped, so none of the queues ever holds null.
        if (giftMessage == null) {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "offerFullScreenMsg msg is null");
            return;
        }
        //最优先 自己送的座驾和礼物
        if (giftMessage.fromUser != null && giftMessage.fromUser.id == UserManager.getInstance().getUid()) {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "offerFullScreenMsg msg is max gift (进入最优先播放队列)-自己送座驾和礼物最优先播放");
            if (vehicleQueue == null) return;
            vehicleQueue.offer(giftMessage);
            return;
        }

        // Messages from the user have already returned above, so only other senders get their
        // comboCount normalised. The per-unit price totalPrice / comboCount picks the queue. For
        // example, 20000 over 2 gives 10000, which is at least 9999, so it goes to
        // firstPriorityQueue. 300 with comboCount 0 is treated as 300 over 1, which is above 100,
        // so it goes to bigGiftQueue. A unit price of exactly 100 falls through to
        // normalGiftQueue.
        if (giftMessage.comboCount == 0) giftMessage.comboCount = 1;

        //第一优先级
        if (giftMessage.totalPrice / (giftMessage.comboCount) >= 9999 && firstPriorityQueue != null) {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "offerFullScreenMsg msg is max gift (进入第一优先播放队列)");
            firstPriorityQueue.offer(giftMessage);
            return;
        }

        //第二优先级
        if (giftMessage.totalPrice / (giftMessage.comboCount) > 100 && bigGiftQueue != null) {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "offerFullScreenMsg msg is big gift (进入第二优先播放队列)");
            bigGiftQueue.offer(giftMessage);
            return;
        }
        // 正常礼物
        normalGiftQueue.offer(giftMessage);
    }

    /**
     * Entrance effects skip the price checks and are taken first by consumeNextGift.
     */
    public void offerEnterEffect(GiftMessage giftMessage) {
        enterEffectQueue.offer(giftMessage);
    }

    /**
     * Reports true only when all five GiftMessage queues are empty. pendingAnimationQueue and
     * lostAnimationQueue are not counted.
     */
    public boolean isQueueEmpty() {
        if (enterEffectQueue != null && !enterEffectQueue.isEmpty()) return false;

        if (normalGiftQueue != null && !normalGiftQueue.isEmpty()) return false;
        if (bigGiftQueue != null && !bigGiftQueue.isEmpty()) return false;
        if (firstPriorityQueue != null && !firstPriorityQueue.isEmpty()) return false;
        if (vehicleQueue != null && !vehicleQueue.isEmpty()) return false;


        return true;
    }

    /**
     * Removes at most one message per call, scanning in this order: entrance effect, own sends,
     * first priority, big gift, normal. A lower queue is reached only when every queue above it is
     * empty. Callers can use isAnimationPlaying and canPlayNextAnimation to decide when to call
     * it.
     */
    public void consumeNextGift() {

        //进场特效-座驾-第一优先-第二优先-正常礼物
        if (enterEffectQueue != null && !enterEffectQueue.isEmpty()) {
            // These are concurrent queues, so another thread can drain one between isEmpty and
            // poll. The null check covers that case and simply ends this call.
            GiftMessage giftMessage = enterEffectQueue.poll();
            if (giftMessage == null) {
                return;
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_enterEffect");
            playGift(giftMessage, giftMessage.name, giftMessage.id);
        } else if (vehicleQueue != null && !vehicleQueue.isEmpty()) {
            GiftMessage giftMessage = vehicleQueue.poll();
            if (giftMessage == null) {
                return;
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_FullScreenGift---vehicle gift (第0插队礼物-座驾)");
            playGift(giftMessage, giftMessage.name, giftMessage.id);
        } else if (firstPriorityQueue != null && !firstPriorityQueue.isEmpty()) {
            GiftMessage giftMessage = firstPriorityQueue.poll();
            if (giftMessage == null) {
                return;
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_FullScreenGift---big gift (第一插队礼物)");
            playGift(giftMessage, giftMessage.name, giftMessage.id);
        } else if (bigGiftQueue != null && !bigGiftQueue.isEmpty()) {
            GiftMessage giftMessage = bigGiftQueue.poll();
            if (giftMessage == null) {
                return;
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_FullScreenGift---big gift (第二插队礼物)");
            playGift(giftMessage, giftMessage.name, giftMessage.id);
        } else {
            // This branch is reached when the four higher queues are empty. If normalGiftQueue is
            // empty too, nothing is played.
            if (normalGiftQueue == null || normalGiftQueue.isEmpty()) return;

            GiftMessage giftMessage = normalGiftQueue.poll();
            if (giftMessage == null) {
                return;
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "consumeMsg_playFullScreenGift_FullScreenGift-normal");
            playGift(giftMessage, giftMessage.name, giftMessage.id);
        }
    }

    private void playGift(GiftMessage giftMessage, String giftName, int giftId) {
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playFullScreenGift  giftName = " + giftName);
        //座驾
        if (giftMessage.type == 3) {
            // Message type 3 is played from the local vehicle file and never builds a
            // FullScreenAnimationInfo, so it bypasses pendingAnimationQueue and the taskId check.
            playVehicleGift(giftMessage, giftName, giftId);
            return;
        }

        // A gift id without a cached resource model is only logged. The message has already been
        // polled, so it is lost, and canPlayNext keeps its previous value.
        GiftResourceModel giftResourceModel = ResourceRepository.getInstance().getGiftResource(giftId);
        if (giftResourceModel != null) {
            FullScreenAnimationInfo animationInfoModel = new FullScreenAnimationInfo();
            animationInfoModel.roomId = giftMessage.roomId;
            animationInfoModel.senderPortrait = giftMessage.fromUser.getPortrait();
            animationInfoModel.senderNick = giftMessage.fromUser.nick;
            animationInfoModel.senderId = giftMessage.fromUser.id;
            //收礼人
            if (giftMessage.toUser != null) {
                animationInfoModel.receiverPortrait = giftMessage.toUser.getPortrait();
                animationInfoModel.receiverNick = giftMessage.toUser.nick;
                animationInfoModel.receiverId = giftMessage.toUser.id;
            }
            animationInfoModel.sendText = giftMessage.sendText;
            animationInfoModel.textStyle = giftMessage.textStyle;
            animationInfoModel.giftName = giftName;
            animationInfoModel.animType = giftResourceModel.aid;
            animationInfoModel.giftId = giftId;
            animationInfoModel.link = giftResourceModel.link;
            animationInfoModel.pic = giftResourceModel.pic;
            animationInfoModel.extra = giftResourceModel.extra;
            animationInfoModel.resourceId = giftResourceModel.id;

            // A taskId of 0 tells playAnimation to accept the info and stamp it with the current
            // taskId.
            animationInfoModel.taskId = 0;

            animationInfoModel.openedBox = giftMessage.openedBox;
            animationInfoModel.giftBarBox = giftMessage.giftBarBox;
            animationInfoModel.marquee = giftMessage.marquee;

            animationInfoModel.hintModel = giftMessage.spineHintModel;
            animationInfoModel.sender = giftMessage.fromUser;
            animationInfoModel.receiver = giftMessage.toUser;

            // An exclusive gift (flag 1) keeps canPlayNext false until onAnimationEnd or
            // playNextRunnable sets it back to true.
            if (giftMessage.exclusiveFlag == 1) {
                canPlayNext = false;
            } else {
                canPlayNext = true;
            }
            // Records which room creator was current when the gift was built. addLostGiftToQueue
            // compares this value after a download to decide whether the gift is still worth
            // replaying.
            animationInfoModel.roomCreatorUid = ServiceCenter.get(CurrentCreatorProvider.class).getCurrentCreatorId();

            this.playAnimation(animationInfoModel);
        } else {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playFullScreenGift  get giftResourceModel = null");
        }
    }

    /**
     * Runs under the animPlayingFlag lock. If nothing is playing, it makes the info current and
     * tries to start it; otherwise it appends the info to pendingAnimationQueue. Re-queued infos
     * return here through playNextRunnable.
     */
    public void playAnimation(FullScreenAnimationInfo animationInfoModel) {
        if (animationInfoModel == null) return;
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation");
        synchronized (animPlayingFlag) {
            if (animationInfoModel.taskId != 0 && animationInfoModel.taskId != taskId) {// 不为0时要验证taskID
                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation taskID is Illegal");
                return;
            }
            // From here on the info carries this presenter's taskId, so it passes the check when
            // it comes back from the pending or lost queues.
            animationInfoModel.taskId = taskId;

            if (!animPlayingFlag[0]) {
                currentAnimationInfo = animationInfoModel;
                // The flag takes startAnimation's return value. An anim type that startAnimation
                // does not handle leaves the flag false, although currentAnimationInfo still
                // points at that info.
                animPlayingFlag[0] = startAnimation(animationInfoModel);
                // 类型7和10播放成功后，追加一个后续动画放到等待队列最前面
                if (animPlayingFlag[0] && (animationInfoModel.animType == 7 || animationInfoModel.animType == 10)) {
                    FullScreenAnimationInfo suffixInfoModel = new FullScreenAnimationInfo();
                    // The follow-up of a type 7 animation has type 8, and that of type 10 has type
                    // 5. It copies only sender, receiver and gift fields, keeps the same taskId,
                    // and goes to the head so it plays before older pending items.
                    suffixInfoModel.animType = (animationInfoModel.animType == 7) ? 8 : 5;
                    suffixInfoModel.senderNick = animationInfoModel.senderNick;
                    suffixInfoModel.giftName = animationInfoModel.giftName;
                    suffixInfoModel.giftId = animationInfoModel.giftId;
                    suffixInfoModel.link = animationInfoModel.link;
                    suffixInfoModel.pic = animationInfoModel.pic;
                    suffixInfoModel.extra = animationInfoModel.extra;
                    suffixInfoModel.taskId = animationInfoModel.taskId;
                    suffixInfoModel.sender = animationInfoModel.sender; //送礼人
                    suffixInfoModel.receiver = animationInfoModel.receiver; //收礼人
                    pendingAnimationQueue.offerFirst(suffixInfoModel);
                }
            } else {
                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation mAnimationPlayingFlag is true ");
                // Queued animations wait for playNextRunnable. Nothing else in this class polls
                // pendingAnimationQueue.
                pendingAnimationQueue.offer(animationInfoModel);
            }
        }
    }

    //开始动画的播放controller
    private boolean startAnimation(FullScreenAnimationInfo animationInfoModel) {
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play");
        // Only anim types 101, 103, 106 and 107 lead to loading. Any other type returns false with
        // nothing posted. The flag is set before loadAndPlayGift because the load may fail
        // synchronously and post the delayed next step.
        boolean startResult = false;
        int animationType = animationInfoModel.animType;
        if (currentAnimationInfo != null) {
            this.ensureCacheDir();
            if (animationType == 101 || animationType == 103 || animationType == 106 || animationType == 107) {
                startResult = true;
                animPlayingFlag[0] = true;
                this.loadAndPlayGift();
            }
        }
        return startResult;
    }

    //动画结束，延迟播放下一个
    protected void onAnimationEnd() {
        // Every success, failure and download path ends here or in endAnimation. This method only
        // schedules the next step; the flag stays true until playNextRunnable runs.
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "onAnimationEnd giftName = " + getCurrentGiftName());
        canPlayNext = true; // 礼物播发结束后 才可以播放下一个
        // Example: a spine finishing at time T sets canPlayNext at once, but the flag stays true
        // and the next pending animation starts at T plus 3000 ms.
        mainHandler.postDelayed(playNextRunnable, animEndDelay);
    }

    //End播放动画
    protected void endAnimation() {
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "endAnimPlayer giftName = " + getCurrentGiftName());
        // Unlike onAnimationEnd, this clears the flag without scheduling playNextRunnable.
        // pendingAnimationQueue is therefore not drained here, and canPlayNext stays false until a
        // later playGift or playNextRunnable changes it.
        canPlayNext = false;
        animPlayingFlag[0] = false;
    }

    //播放等待队列中的下一个动画
    private Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag before polling, so the recursive playAnimation call, which takes the
            // same monitor re-entrantly, sees an idle player and starts the polled info. An empty
            // queue just leaves the player idle and ready for the next playGift.
            synchronized (animPlayingFlag) {
                animPlayingFlag[0] = false;
                canPlayNext = true;
                FullScreenAnimationInfo animationInfoModel = pendingAnimationQueue.poll();
                if (animationInfoModel != null) {
                    playAnimation(animationInfoModel);
                }
            }
        }
    };

    /**
     * Used only for log messages, so a missing current animation gives an empty name.
     */
    private String getCurrentGiftName() {
        if (currentAnimationInfo == null) {
            return "";
        }
        return currentAnimationInfo.giftName;
    }

    //spine结束
    public void onEventMainThread(SpineEndEvent event) {
        // Posted when the spine player finishes, and routed to the same delayed next step as every
        // other end.
        onSpineFinished();
    }

    // 礼物特效开关关闭时：清空礼物队列并结束动画

    public void onEventMainThread(GiftSwitchChangeEvent event) {
        // The switch preference defaults to on, so the queues are only cleared when it has been
        // explicitly turned off.
        if (isGiftSwitchOn()) {
            return;
        }
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", " onEventMainThread GiftSwitchChangeEvent:由于关闭了礼物特效-释放spineView:清空礼物队列");
        // The vehicle, first-priority, big and normal queues are cleared, but enterEffectQueue is
        // not, nor pendingAnimationQueue.
        if (normalGiftQueue != null && !normalGiftQueue.isEmpty()) {
            normalGiftQueue.clear();
        }
        if (bigGiftQueue != null && !bigGiftQueue.isEmpty()) {
            bigGiftQueue.clear();
        }
        if (firstPriorityQueue != null && !firstPriorityQueue.isEmpty()) {
            firstPriorityQueue.clear();
        }
        if (vehicleQueue != null && !vehicleQueue.isEmpty()) {
            vehicleQueue.clear();
        }
        // endAnimation marks the player idle and blocks the next play through canPlayNext, without
        // scheduling anything further.
        endAnimation();
    }

    private boolean isGiftSwitchOn() {
        // Read on every call, so a change to the preference takes effect on the next
        // GiftSwitchChangeEvent.
        return PreferenceHelper.booleanPref("sp_key_gift_switch", true).get();
    }

    /**
     * 获取当前礼物的资源并播放
     */
    private void loadAndPlayGift() {
        // Loads the model for currentAnimationInfo.resourceId and continues on the main thread. A
        // null model ends the animation, which runs the normal next-step path instead of stalling
        // the queue.
        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift");
        if (currentAnimationInfo == null) {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift mCurrentAnimationInfo = null");
            //播放下一个
            this.onAnimationEnd();
            return;
        }
        // Subscribing with DefaultSubscriber means doOnNext is where the work happens; the
        // subscription is kept so release can cancel a load still in flight.
        compositeSubscription.add(ResourceRepository.getInstance().fetchGiftResource(currentAnimationInfo.resourceId).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
            @Override
            public void call(Object obj) {
                GiftResourceModel giftResourceModel = (GiftResourceModel) obj;
                if (giftResourceModel == null) {
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playAnimation_play_playGift giftResourceModel = null");
                    onAnimationEnd(); // 加载数据失败  重置播放器
                } else {
                    playWithModel(giftResourceModel);
                }
            }
        }).subscribe(new DefaultSubscriber("")));
    }

    /**
     * 加载-播放不同类型的动画
     */
    private void playWithModel(GiftResourceModel giftResourceModel) {
        // The extra model, resource type and resource id are read before the chain starts, so
        // every later step works with the same values even if currentAnimationInfo changes
        // meanwhile.
        final BaseGiftExtraModel extraModel = this.getExtraModel(giftResourceModel);
        final int type = giftResourceModel.type();
        final int aid = giftResourceModel.id;

        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel");
        // Observable.just runs map on the subscribing thread, which here is the main thread from
        // loadAndPlayGift. The two doOnNext steps run on an io thread after
        // observeOn(Schedulers.io()).
        compositeSubscription.add(Observable.just(giftResourceModel).map(new Func1<GiftResourceModel, String>() {
            @Override
            public String call(GiftResourceModel giftResourceModel) {
                if (giftResourceModel == null || giftResourceModel.extra == null) {
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel  giftResourceModel = null || giftResourceModel.extra = null");
                    return null;
                }
                // The unpacked resource directory is the type's gift directory plus the encoded
                // zip URL. The same zip URL therefore always maps to the same folder, which lets
                // an earlier download be reused.
                String dirName = SpineResourceDownloader.getGiftDir(type);
                String zipFullName = EncodeUtils.encode(extraModel.zipUrl);
                String svgaFile = dirName + File.separator + zipFullName;
                // When the folder has no files, a download starts in addLostGiftToQueue and map
                // yields null. The next step then ends this attempt, and the download callback
                // later re-queues the animation.
                if (!FileUtils.hasFiles(svgaFile)) {
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel svgaFile not Exists");
                    addLostGiftToQueue(extraModel);
                    return null;
                }
                // For spine, SVGA and MP4 this finds the playable file inside the folder. For any
                // other type it returns the folder itself.
                return getPathByType(svgaFile, type);
            }
        }).observeOn(Schedulers.io()).doOnNext(new Action1<String>() {
            @Override
            public void call(String zipPath) {
                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel GiftZipPath = " + zipPath);
                // Sends the play request when a path was found; a path that StringUtils reports
                // empty goes to the else branch and ends the animation, which keeps the queue
                // moving.
                if (currentAnimationInfo != null && !StringUtils.isEmpty(zipPath)) {
                    String avatar = currentAnimationInfo.receiverPortrait;
                    // When the gift has no receiver portrait, the presenter's user portrait is
                    // shown as the receiver avatar.
                    if (StringUtils.isEmpty(avatar)) {
                        avatar = user.getPortrait();
                    }
                    SpineGiftEvent event = new SpineGiftEvent("start_play", zipPath, currentAnimationInfo.senderPortrait, avatar, currentAnimationInfo.giftBarBox);
                    event.setMarquee(currentAnimationInfo.marquee).setResourceType(type).setResourceId(aid).setReceiverId(currentAnimationInfo.receiverId).setSenderId(currentAnimationInfo.senderId).setReceiverId(currentAnimationInfo.receiverId).setGiftBarBox(currentAnimationInfo.giftBarBox);
                    // Carries the room creator captured in playGift with the play request.
                    event.extraId = currentAnimationInfo.roomCreatorUid;
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel send SpineGiftEvent to Play");
                    EventBus.getDefault().post(event);
                } else {
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel GiftZipPath is empty,do after onAnimationEnd()");
                    onAnimationEnd();//播放结束，或者处理下一个
                }
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String gifPath) {
                // Runs after the play request and receives the same path, so the sender caption is
                // posted only when a play request was sent.
                if (!StringUtils.isEmpty(gifPath)) {
                    String giftName = currentAnimationInfo.sendText;
                    if (StringUtils.isEmpty(giftName)) {
                        giftName = ContextUtils.getContext().getString(R.string.gift_send) + currentAnimationInfo.giftName;
                    }
                    // The caption is the sender nick followed by sendText. When sendText is empty,
                    // the localised gift_send string plus the gift name is used instead.
                    BigGiftSenderNameEvent event = new BigGiftSenderNameEvent(currentAnimationInfo.senderNick + giftName, true, currentAnimationInfo.textStyle);
                    SpineHintModel hintModel = currentAnimationInfo.hintModel;
                    if (hintModel != null) {
                        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel hintModel != null");
                        hintModel.senderUser = currentAnimationInfo.sender;
                        event.withHintModel(hintModel);
                    }
                    AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel send BigGiftSenderNameEvent to Play");
                    EventBus.getDefault().post(event);
                }
            }
        }).onErrorReturn(new Func1<Throwable, String>() {
            @Override
            public String call(Throwable throwable) {
                // Any exception in map or either doOnNext lands here. It ends the animation and
                // emits null, which reaches only the subscriber because the doOnNext steps sit
                // upstream.
                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel onErrorReturn");
                onAnimationEnd();
                return null;
            }
        }).subscribe(new DefaultSubscriber(FullScreenGiftContainerPresenter.class.getSimpleName() + "playSpineGift()")));
    }

    //获取特效资源的附加信息
    private BaseGiftExtraModel getExtraModel(GiftResourceModel giftResourceModel) {
        // Returns null for a missing model or extra, and for any type other than spine, SVGA or
        // MP4, since none of the switch cases match.
        if (giftResourceModel == null || giftResourceModel.extra == null) {
            return null;
        }
        BaseGiftExtraModel extraModel = null;
        int type = giftResourceModel.type();
        switch (type) {
            case GiftResourceModel.SPINE_GIFT_RESOURCE: {
                extraModel = ((SpineResourcesModel) giftResourceModel).getExtraModel();
                if (extraModel == null) return null;
                break;
            }
            case GiftResourceModel.SVGA_RESOURCE: {
                extraModel = ((SVGAResourceModel) giftResourceModel).getExtraModel();
                if (extraModel == null) return null;
                break;
            }
            case GiftResourceModel.MP4_RESOURCE: {
                extraModel = ((MP4ResourceModel) giftResourceModel).getExtraModel();
                if (extraModel == null) return null;
                break;
            }
        }
        return extraModel;
    }

    private String getPathByType(String svgaFile, int type) {
        // Starts from the folder path, so types outside the three cases return the folder
        // unchanged.
        String giftPath = svgaFile;
        switch (type) {
            case GiftResourceModel.SPINE_GIFT_RESOURCE: {
                giftPath = findBundlePath(svgaFile);
                break;
            }
            case GiftResourceModel.SVGA_RESOURCE: {
                giftPath = findSvgaPath(svgaFile);
                break;
            }
            case GiftResourceModel.MP4_RESOURCE: {
                giftPath = findMp4Path(svgaFile);
                break;
            }
        }
        return giftPath;
    }

    /**
     * Downloads the missing resource and, once it arrives, moves currentAnimationInfo into
     * lostAnimationQueue to be replayed. The callbacks read currentAnimationInfo at completion
     * time, not the info that triggered the download.
     */
    private void addLostGiftToQueue(final BaseGiftExtraModel extraModel) {

        int type = extraModel.type;
        switch (type) {
            case GiftResourceModel.NOM_GIFT_RESOURCE:
            case GiftResourceModel.SPINE_GIFT_RESOURCE:
            case GiftResourceModel.MP4_RESOURCE:
                AppLogger.debug("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue spine downloadSpineZipResource：" + getCurrentGiftName() + " zip_url:" + extraModel.zipUrl);
                // NOM, spine and MP4 resources use the download manager. SVGA uses a separate
                // downloader below, and any other type starts no download.
                SpineResourceDownloadManager.getInstance().downloadSpineResource((extraModel), new ModelCallback() {
                    @Override
                    public void onLoaded() {
                        if (currentAnimationInfo != null) {
                            int curCreatorId = ServiceCenter.get(CurrentCreatorProvider.class).getCurrentCreatorId();
                            // The gift is replayed only if the room creator is still the one
                            // recorded in playGift. Otherwise the download completes but the
                            // animation is only ended.
                            if (curCreatorId == currentAnimationInfo.roomCreatorUid) {
                                lostAnimationQueue.add(currentAnimationInfo);
                                onAnimationEnd();
                                // onAnimationEnd has just scheduled playNextRunnable 3000 ms out,
                                // while this post runs sooner. The lost gift is therefore already
                                // appended to pendingAnimationQueue when the next item is polled,
                                // but behind any items waiting there.
                                mainHandler.post(moveLostGiftsRunnable);
                            } else {
                                onAnimationEnd();
                                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue_downloadSpineZipResource_oResult curCreatorId =" + curCreatorId + " != mCurrentAnimationInfo.roomCreatorUid" + currentAnimationInfo.roomCreatorUid);
                            }
                        } else {
                            onAnimationEnd();
                            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue_downloadSpineZipResource_oResult mCurrentAnimationInfo = null");
                        }
                    }

                    @Override
                    public void onError() {
                        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "onDownFail：" + getCurrentGiftName() + " zip_url:" + extraModel.zipUrl);
                        // A failed download marks the player idle without scheduling the next
                        // item, so pending animations wait for another trigger.
                        endAnimation();
                    }
                });
                break;
            case GiftResourceModel.SVGA_RESOURCE: {
                AppLogger.debug("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue svga downloadSpineZipResource：" + getCurrentGiftName() + " zip_url:" + extraModel.zipUrl);
                SpineResourceDownloader.create().downloadWithCallback((extraModel), new ModelCallback() {
                    @Override
                    public void onLoaded() {
                        // This path adds currentAnimationInfo without the creator comparison used
                        // for the other resource types.
                        lostAnimationQueue.add(currentAnimationInfo);
                        onAnimationEnd();
                        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "addSpineLostGiftToQueue SVGA_RESOURCE add mCurrentAnimationInfo then post lostSpineAnimationAddQueue");
                        mainHandler.post(moveLostGiftsRunnable);
                    }

                    @Override
                    public void onError() {
                        AppLogger.info("GiftMessage_FullScreenGiftContainerP", "onDownFail：" + getCurrentGiftName() + " zip_url:" + extraModel.zipUrl);
                        endAnimation();
                    }
                });
                break;
            }
        }
    }

    /**
     * Appends every non-null lost entry to the tail of pendingAnimationQueue, then empties the
     * lost list.
     */
    private Runnable moveLostGiftsRunnable = new Runnable() {
        @Override
        public void run() {
            if (lostAnimationQueue == null || lostAnimationQueue.size() == 0) {
                return;
            }
            // The size is read once because entries are only appended and cleared, never removed
            // during the loop.
            for (int i = 0, size = lostAnimationQueue.size(); i < size; i++) {
                FullScreenAnimationInfo animationInfoModel = lostAnimationQueue.get(i);
                if (animationInfoModel != null) {
                    pendingAnimationQueue.addLast(animationInfoModel);
                }
            }
            lostAnimationQueue.clear();
        }
    };


    private void onSpineFinished() {
        onAnimationEnd();
    }


    /**
     * Computed lazily on first use and cached. An empty value means it has not been resolved yet.
     */
    private String getCachePath() {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = StorageDirs.getNewImageDir();
        }
        return cachePath;
    }

    /**
     * Returns true if the directory already exists or mkdirs creates it. Both callers ignore the
     * result.
     */
    private boolean ensureCacheDir() {
        File file = new File(getCachePath());
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }


    /**
     * Reads the flag without taking the lock, so a caller may see a value that changes just after
     * the read.
     */
    public boolean isAnimationPlaying() {
        return animPlayingFlag[0];
    }

    /**
     * Returns false while an exclusive gift plays, after endAnimation, or when the switch is
     * turned off.
     */
    public boolean canPlayNextAnimation() {
        return canPlayNext;
    }


    /**
     * 移除该人的所有礼物
     */
    public void removeGiftsByUserId(int userId) {
        // Drops queued messages whose sender id matches, in the vehicle, first-priority, big and
        // normal queues. enterEffectQueue, pendingAnimationQueue and the animation now playing are
        // left as they are. ConcurrentLinkedQueue iterators are weakly consistent, so removing
        // during the for-each does not throw.
        if (isQueueEmpty()) return;


        //座驾
        for (GiftMessage gift : vehicleQueue) {
            if (gift.fromUser != null && gift.fromUser.id == userId) {
                vehicleQueue.remove(gift);
            }
        }

        //第一优先级
        for (GiftMessage gift : firstPriorityQueue) {
            if (gift.fromUser != null && gift.fromUser.id == userId) {
                firstPriorityQueue.remove(gift);
            }
        }

        //第二优先级
        for (GiftMessage gift : bigGiftQueue) {
            if (gift.fromUser != null && gift.fromUser.id == userId) {
                bigGiftQueue.remove(gift);
            }
        }

        //正常礼物
        for (GiftMessage gift : normalGiftQueue) {
            if (gift.fromUser != null && gift.fromUser.id == userId) {
                normalGiftQueue.remove(gift);
            }
        }

    }

    /**
     * The five GiftMessage queues are not cleared, so messages queued before onStop are still
     * there after onResume re-registers the presenter.
     */
    public void release() {

        this.animPlayingFlag[0] = false;
        // clear keeps the CompositeSubscription usable, so later loads can still add subscriptions
        // to it after release.
        compositeSubscription.clear();
        lostAnimationQueue.clear();
        // Removes pending playNextRunnable and moveLostGiftsRunnable posts, so no queued step
        // fires after release.
        mainHandler.removeCallbacksAndMessages(null);
        pendingAnimationQueue.clear();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the absolute path of the first entry whose name ends with "bundle", with no dot
     * required. It returns an empty string when none matches.
     */
    private static String findBundlePath(String root) {
        File file = new File(root);
        String res = "";
        for (File item : file.listFiles()) {
            if (item.getName().endsWith("bundle")) {
                res = item.getAbsolutePath();
                break;
            }
        }
        // On the test server an empty result also shows a toast, so a badly named resource is
        // visible during testing.
        if (ChannelConfig.isTestServer() && TextUtils.isEmpty(res)) {
            ToastUtils.show("没找到资源 文件名不存在 bundle 结尾");
        }
        return res;
    }

    /**
     * Same scan as findBundlePath, matching the first name that ends with ".mp4".
     */
    private static String findMp4Path(String root) {
        File file = new File(root);
        String res = "";
        for (File item : file.listFiles()) {
            if (item.getName().endsWith(".mp4")) {
                res = item.getAbsolutePath();
                break;
            }
        }
        if (ChannelConfig.isTestServer() && TextUtils.isEmpty(res)) {
            ToastUtils.show("没找到资源 文件名不存在 mp4 结尾");
        }
        return res;
    }

    /**
     * Unlike the other two finders, it returns an empty string when listFiles gives null or no
     * entries.
     */
    private static String findSvgaPath(String root) {
        File file = new File(root);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        for (File item : files) {
            if (item.getName().endsWith(".svga")) {
                return item.getAbsolutePath();
            }
        }
        return "";
    }


    /**
     * Repeats the constructor's EventBus step, since release, run from onStop, also calls into
     * EventBus with this presenter.
     */
    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // Stopping runs the full release, which also unregisters from EventBus; onResume registers
        // again.
        release();
    }

    @Override
    public void onDestroy() {
        // Also resets resetCounter to zero.
        EventBus.getDefault().unregister(this);
        resetCounter = 0;

    }

    private int resetCounter = 0;


    /**
     * Plays a vehicle straight from the locally prepared animation file, without calling
     * playAnimation, without a taskId and without entering the pending queue.
     */
    private void playVehicleGift(GiftMessage giftMessage, String giftName, int giftId) {
        AppLogger.info("GiftMessage_FullScreenGiftContainerP-播座驾特效:", "giftName：" + giftName + " resId:" + giftId);

        // A null or missing file ends the attempt through onAnimationEnd, so the delayed next step
        // still runs.
        File animFile = VehicleAnimResManager.INSTANCE.getAnimFile(giftId);

        if (animFile != null && animFile.exists()) {
            // The flag is set directly, without taking the animPlayingFlag lock.
            animPlayingFlag[0] = true;

            //开始播座驾
            SpineGiftEvent event = new SpineGiftEvent("start_play", animFile.getPath(), giftMessage.fromUser.getPortrait(), giftMessage.toUser.getPortrait(), 0);
            // The vehicle request is sent with resource type 6 and 0 for the gift-bar value.
            event.setMarquee(giftMessage.marquee).setResourceType(6);
            EventBus.getDefault().post(event);
            //通知UI显示文字
            String giftNameTips = giftMessage.sendText;
            if (StringUtils.isEmpty(giftNameTips)) {
                // The caption is built the same way as in playWithModel, but from the message's
                // own fields rather than currentAnimationInfo.
                giftNameTips = ContextUtils.getContext().getString(R.string.gift_send) + giftMessage.name;
            }
            BigGiftSenderNameEvent sendNameEvent = new BigGiftSenderNameEvent(giftMessage.fromUser.nick + giftNameTips, true, giftMessage.textStyle);
            SpineHintModel hintModel = giftMessage.spineHintModel;
            if (hintModel != null) {
                AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel hintModel != null");
                hintModel.senderUser = giftMessage.fromUser;
                sendNameEvent.withHintModel(hintModel);
            }
            AppLogger.info("GiftMessage_FullScreenGiftContainerP", "playWithModel send BigGiftSenderNameEvent to Play");
            EventBus.getDefault().post(sendNameEvent);

        } else {
            AppLogger.info("GiftMessage_FullScreenGiftContainerP-播座驾特效资源不存在:", "giftName：" + giftName + " resId:" + giftId);
            // Going through onAnimationEnd rather than endAnimation keeps canPlayNext true and
            // still polls pendingAnimationQueue after the delay.
            onAnimationEnd();
        }
    }


}
