/*
 * Plays a bubble-hit reward sequence: lists of gift numbers are turned into queued gift configs
 * through the presenter, then shown one per beat with a stick swing, a count pulse, a gift pop and
 * a fly-out, over three looping SVGA backgrounds. Data goes from showHitGifts through
 * dispatchGifts or dispatchBigGifts into enqueueGift, which fills a queue per bill id.
 * handleBillResult then calls startBill and playUpAnim, whose end starts playBeatAnim, and each
 * beat polls the next gift and launches playTranGiftAnim. The fields billId, hitCount,
 * isAnimStarting and beatDuration are shared by all these steps. setPresenter must be called
 * before gifts arrive, because enqueueGift drops every gift while the presenter is null.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.common.rx.RxActions;
import com.quavatro.cyvozo.logger.AppLogger;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.functions.Action1;
import rx.Observable;

public class BubbleHitAnimView extends CustomBaseViewRelative {
    // 是否正在播放动画
    private boolean isAnimStarting = false;
    // 礼物队列
    private ArrayMap<String, ConcurrentLinkedQueue<GameBubbleConfig.Gift>> giftQueues = new ArrayMap<>();
    // 当前打泡泡个数
    private int hitCount = 0;
    // 敲击动画重复次数
    private int repeatCount = 0;
    // 礼物列表超过该数量时异步处理
    private final int bigListThreshold = 50;
    /**
     * Turns a received gift number into a Gift config via getGift. While it is null, enqueueGift
     * returns early and nothing is queued.
     */
    private GameBubbleContract presenter;
    /**
     * Counts non-null items delivered on the async path. It is reset to 0 by each dispatchBigGifts
     * call and starts the bill when it reaches 25, which is 50 / 2 in integer division.
     */
    private int bigListIndex = 0;
    // 当前bill id
    private String billId = "";
    /**
     * Gift most recently polled from the current bill's queue in setGiftIconImage. The flying copy
     * reuses it, and it keeps its old value when the queue is empty.
     */
    private GameBubbleConfig.Gift currentGift;
    /**
     * Milliseconds per beat cycle for all three beat animators. startBill sets it to 250 when the
     * bill has more than 200 hits and to 300 otherwise, and the fly-out always runs 100 ms shorter
     * than this.
     */
    private long beatDuration = 300;

    public BubbleHitAnimView(Context context) {
        super(context);
    }

    public BubbleHitAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the hit panel, stick, count text, both gift icons and the three SVGA
        // views that initViews looks up.
        return R.layout.layout_bubble_hit_anim;
    }

    /**
     * Panel slid in by upAnimator; the stick animator's end listener hides it again after the last
     * swing.
     */
    private LinearLayout hitLayout;
    private ImageView stickView; // stick
    private TextView numText; //打泡泡个数
    private SimpleDraweeView giftIcon; // 礼物icon
    /**
     * Second copy of the gift image that flies off while giftIcon pops in the next gift.
     */
    private SimpleDraweeView giftIconTran; // 礼物icon

    /**
     * Swings the stick 30 → -10 → 30 degrees once per beat.
     */
    private ObjectAnimator stickRotateAnimator;
    private ObjectAnimator upAnimator;  // 底部上推滑入动画
    private AnimatorSet beatAnimSet; // 敲击节奏动画
    private ObjectAnimator numScaleAnimator; // paopao num 缩放动画
    private ObjectAnimator giftScaleAnimator; // 礼物icon 缩放动画
    private ObjectAnimator tranGiftAnimator; // 礼物icon 飞行动画

    /**
     * Background loops that are shown when the beat starts and hidden when the slide-up starts;
     * openBgView is also hidden when the beat ends.
     */
    private SVGAImageView packBgView;
    private SVGAImageView tranBgView;
    private SVGAImageView openBgView;
    /**
     * Each flag is set only in its parse success callback, so a failed or still-pending parse is
     * tried again on the next startBill. initViews and onAttachedToWindow reset all three flags.
     */
    private boolean tranBgLoaded = false;
    private boolean packBgLoaded = false;
    private boolean openBgLoaded = false;

    private SVGAParser svgaParser;

    /**
     * Every animated part starts hidden so nothing shows until a bill starts, and the flags are
     * cleared so the first bill parses the SVGA assets.
     */
    @Override
    protected void initViews() {
        hitLayout = (LinearLayout) findViewById(R.id.rl_hit);
        hitLayout.setVisibility(INVISIBLE);
        stickView = (ImageView) findViewById(R.id.iv_stick);
        numText = (TextView) findViewById(com.wellara.chorus.R.id.tv_num);
        giftIcon = (SimpleDraweeView) findViewById(R.id.gift_icon);
        giftIconTran = (SimpleDraweeView) findViewById(R.id.gift_icon_tran);
        packBgView = (SVGAImageView) findViewById(R.id.bubble_pack_bg);
        packBgView.setVisibility(INVISIBLE);
        tranBgView = (SVGAImageView) findViewById(R.id.bubble_tran_bg);
        tranBgView.setVisibility(INVISIBLE);
        openBgView = (SVGAImageView) findViewById(R.id.bubble_open_bg);
        openBgView.setVisibility(INVISIBLE);
        hideGiftIcon();
        hideTranGiftIcon();
        svgaParser = new SVGAParser(getContext());
        tranBgLoaded = false;
        packBgLoaded = false;
        openBgLoaded = false;
    }

    /**
     * The whole view uses GONE and takes no space, while the inner parts use INVISIBLE and keep
     * their layout slots.
     */
    private void show() {
        setVisibility(VISIBLE);
    }

    private void hide() {
        setVisibility(GONE);
    }


    /**
     * Parses the SVGA asset through SVGAParser, which calls back on completion. On success it sets
     * the drawable and starts an endless loop (loops 0). Visibility is handled separately by
     * showTranBg and hideTranBg.
     */
    private void loadTranBgSvga() {
        if (tranBgLoaded) {
            return;
        }
        try {
            svgaParser.parse("bubble/bubble_tran_bg.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // Stops the callback from touching a view field that has not been set.
                    if (tranBgView == null) {
                        return;
                    }
                    com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
                    tranBgView.setImageDrawable(drawable);
                    tranBgView.setLoops(0);
                    tranBgView.startAnimation();
                    tranBgLoaded = true;
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Same pattern as loadTranBgSvga, but for packBgView and packBgLoaded.
     */
    private void loadPackBgSvga() {
        if (packBgLoaded) {
            return;
        }
        try {
            svgaParser.parse("bubble/bubble_pack.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (packBgView == null) {
                        return;
                    }
                    com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
                    packBgView.setImageDrawable(drawable);
                    packBgView.setLoops(0);
                    packBgView.startAnimation();
                    packBgLoaded = true;

                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Same pattern as loadTranBgSvga for openBgView; openBgLoaded likewise flips only on success.
     */
    private void loadOpenBgSvga() {
        if (openBgLoaded) {
            return;
        }
        try {
            svgaParser.parse("bubble/bubble_pack.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (openBgView == null) {
                        return;
                    }
                    com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
                    openBgView.setImageDrawable(drawable);
                    openBgView.setLoops(0);
                    openBgView.startAnimation();
                    openBgLoaded = true;
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void showHitLayout() {
        if (hitLayout == null) return;
        hitLayout.setVisibility(View.VISIBLE);
    }

    private void hideHitLayout() {
        if (hitLayout == null) return;
        hitLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Each call consumes one gift from the current bill's queue before making the icon visible.
     */
    private void showGiftIcon() {
        if (giftIcon == null) return;
        setGiftIconImage();
        giftIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Does not poll; it reuses currentGift so the flying copy shows the gift popped last.
     */
    private void showTranGiftView() {
        if (giftIconTran == null) return;
        setTranGiftImage();
        AppLogger.log("打泡泡动画-showTranGiftView--VISIBLE");
        giftIconTran.setVisibility(View.VISIBLE);
    }

    private void hideGiftIcon() {
        if (giftIcon == null) return;
        giftIcon.setVisibility(View.INVISIBLE);
    }

    private void hideTranGiftIcon() {
        if (giftIconTran == null) return;
        giftIconTran.setVisibility(View.INVISIBLE);
    }


    /**
     * Hiding also stops the loop, so hidden backgrounds do not keep animating.
     */
    private void hidePackBg() {
        if (packBgView != null) {
            packBgView.setVisibility(INVISIBLE);
            packBgView.stopAnimation();
        }
    }

    /**
     * Restarts the loop only if it is not already running, so repeated calls during beats don't
     * restart it from frame one.
     */
    private void showPackBg() {
        if (packBgView != null) {
            packBgView.setVisibility(VISIBLE);
            if (packBgView.isAnimating()) {
                return;
            }
            packBgView.setLoops(0);
            packBgView.startAnimation();
        }
    }

    private void hideTranBg() {
        if (tranBgView != null) {
            tranBgView.setVisibility(INVISIBLE);
            tranBgView.stopAnimation();
        }
    }

    private void showTranBg() {
        if (tranBgView != null) {
            tranBgView.setVisibility(VISIBLE);
            if (tranBgView.isAnimating()) {
                return;
            }
            tranBgView.setLoops(0);
            tranBgView.startAnimation();
        }
    }

    private void hideOpenBg() {
        if (openBgView != null) {
            openBgView.setVisibility(INVISIBLE);
            openBgView.stopAnimation();
        }
    }

    private void showOpenBg() {
        if (openBgView != null) {
            openBgView.setVisibility(VISIBLE);
            if (openBgView.isAnimating()) {
                return;
            }
            openBgView.setLoops(0);
            openBgView.startAnimation();
        }
    }

    /**
     * Removes the head of the current bill's queue. For example, with a queue of [A, B], the beat
     * start polls A and the first repeat polls B. Later repeats find it empty and leave both the
     * image and currentGift on B.
     */
    private void setGiftIconImage() {
        if (giftIcon == null) return;
        if (giftQueues == null || giftQueues.isEmpty()) {
            return;
        }
        ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(billId);
        if (queue != null && !queue.isEmpty()) {
            AppLogger.log("打泡泡动画-setGiftIcon size:" + queue.size());
            currentGift = queue.poll();
            AppLogger.log("打泡泡动画-setGiftIcon name:" + currentGift.name + "  url:" + currentGift.image);
            giftIcon.setImageURI(currentGift.image);
        }
    }

    private void setTranGiftImage() {
        if (giftIconTran == null || currentGift == null) return;
        AppLogger.log("打泡泡动画-showTranGiftView name:" + currentGift.name + "  url:" + currentGift.image);
        giftIconTran.setImageURI(currentGift.image);
    }

    /**
     * Formats the count as, for example, "x 5 ".
     */
    private void setTextNum(int num) {
        if (numText == null) return;
        numText.setText("x " + num + " ");
    }

    /**
     * Must be called before showHitGifts; see the presenter field.
     */
    public void setPresenter(GameBubbleContract presenter) {
        this.presenter = presenter;
    }


    /**
     * 处理打泡泡返回数据
     *
     * @param billId
     * @param list
     */
    public void showHitGifts(final String billId, List<Integer> list, final int currentCount) {
        // Null or empty lists are ignored. A currentCount of -1 only queues gifts without starting
        // playback, as handleBillResult shows.
        if (CollectionUtils.isEmpty(list)) return;
        int giftBillSize = list.size();
        AppLogger.log("打泡泡动画-bill:" + billId + "--->size:" + giftBillSize+"--->used:"+currentCount);
        // The comparison is strictly greater, so a list of exactly 50 stays on the synchronous
        // path.
        if (giftBillSize > bigListThreshold) { // 进行异步线程处理
            dispatchBigGifts(billId, list,currentCount);
        } else {
            dispatchGifts(billId, list, currentCount);
        }
    }

    /**
     * Observable.from without a scheduler emits on the calling thread. Every non-null gift is
     * therefore queued before handleBillResult starts the animation.
     */
    private void dispatchGifts(final String billId, final List<Integer> list, int currentCount) {
        Observable.from(list).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (integer == null) return;
                enqueueGift(integer, billId);
            }
        }, RxActions.errorAction());
        handleBillResult(billId, list.size(), currentCount);
    }

    /**
     * Emission runs on the io scheduler and delivery comes back to the main thread, so enqueueGift
     * always touches the queues on the main thread. Playback starts after the 25th non-null item
     * while the rest are still being queued.
     */
    private void dispatchBigGifts(final String billId, final List<Integer> list,final int currentCount) {
        bigListIndex = 0;
        Observable.from(list).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer == null) return;
                        bigListIndex++;
                        enqueueGift(integer, billId);
                        if (bigListIndex == bigListThreshold / 2) {
                            AppLogger.log("打泡泡动画-handleBigSizeGiftList" + billId + " index:" + bigListIndex);
                            handleBillResult(billId, list.size(), currentCount);
                        }
                    }
                }, RxActions.errorAction());
    }

    /**
     * billLeft == -1 only logs the bill, leaving its gifts queued and idle. Any other value
     * becomes the bill's hit count and starts the sequence.
     */
    private void handleBillResult(String billId, int codListSize, int billLeft) {
        if (billLeft == -1) {
            AppLogger.log("打泡泡动画-长链接返回:-bill:" + billId + "--->size:" + codListSize);
            return;
        }
        startBill(billId, billLeft);
        playUpAnim();
    }

    /**
     * Switches billId so later polls read this bill's queue, and raises isAnimStarting until the
     * beat ends. The SVGA loads are no-ops once loaded. Beat animators receive the new duration
     * the next time their getters run in playBeatAnim.
     */
    private void startBill(String billId, int billCount) {
        hitCount = billCount;
        this.billId = billId;
        isAnimStarting = true;
        loadPackBgSvga();
        loadOpenBgSvga();
        loadTranBgSvga();
        hideTranGiftIcon();
        hideGiftIcon();
        setTextNum(hitCount);
        show();
        // For example, 201 hits gives 250 ms beats and a 150 ms fly-out, while 200 hits gives 300
        // ms beats and a 200 ms fly-out.
        beatDuration = billCount > 200 ? 250 : 300;
        updateTranDuration();
    }

    private void cancelBeatAnim() {
        if (beatAnimSet != null && beatAnimSet.isRunning()) {
            beatAnimSet.cancel();
        }
    }

    /**
     * 添加礼物 入队
     *
     * @param receiveGiftNum
     * @param billId
     */
    private void enqueueGift(int receiveGiftNum, String billId) {
        // Gift numbers the presenter cannot resolve are dropped. A queue is created lazily for
        // each bill id, so gifts from different bills never mix.
        if (this.presenter == null || giftQueues == null) return;
        GameBubbleConfig.Gift gift = this.presenter.getGift(receiveGiftNum);
        if (gift == null) {
            return;
        }
        ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(billId);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            queue.offer(gift);
            giftQueues.put(billId, queue);
        }else{
            queue.offer(gift);
        }
    }

    /**
     * 底部滑入动画
     */
    public void playUpAnim() {
        if (upAnimator != null && upAnimator.isRunning()) {
            return;
        }
        if (upAnimator == null) {
            PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(getContext(), 73.0f), 0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            upAnimator = ObjectAnimator.ofPropertyValuesHolder(hitLayout, translationY, alpha);
            upAnimator.setDuration(100);
            upAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    showHitLayout();
                    hidePackBg();
                    hideTranBg();
                    hideOpenBg();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AppLogger.log("打泡泡动画-upAnim--onAnimationEnd");
                    playBeatAnim();
                }
            });
        }
        upAnimator.start();
    }

    /**
     * Runs once at the beat start and once per repeat, so a full run takes hitCount from n down to
     * 0.
     */
    private void decrementHitCount() {
        hitCount--;
    }

    /**
     * Clears isAnimStarting and stops if the current bill's queue is empty, and won't restart a
     * set that is already running. All three getters run on every call, even though the set is
     * built only once, because they push the current duration and repeat count into the reused
     * animators.
     */
    private void playBeatAnim() {
        if (giftQueues == null || CollectionUtils.isEmpty(giftQueues.get(billId)) || numText == null || stickView == null) {
            isAnimStarting = false;
            return;
        }
        if (this.beatAnimSet != null && beatAnimSet.isRunning()) {
            return;
        }
        // For example, hitCount 5 gives repeatCount 4, which is 5 beats, with the count text
        // showing 5, 4, 3, 2, 1. A count of 0 or less is clamped so at least one beat still plays.
        repeatCount = hitCount - 1;
        if (repeatCount < 0) {
            repeatCount = 0;
        }
        getStickRotateAnimator();
        getNumScaleAnimator();
        getGiftScaleAnimator();
        if (beatAnimSet == null) {
            beatAnimSet = new AnimatorSet(); // 放入listener 使每次都能拿到最新的参数
            // The per-beat logic sits on the gift scale animator alone, which is enough because
            // all three animators share the same duration and repeat count.
            getGiftScaleAnimator().addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    AppLogger.log("打泡泡动画-mAnimSetBeat--onAnimationRepeat");
                    setTextNum(hitCount);
                    decrementHitCount();
                    hideGiftIcon();
                    playTranGiftAnim();
                    showGiftIcon();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    AppLogger.log("打泡泡动画-mAnimSetBeat--onAnimationStart");
                    setTextNum(hitCount);
                    decrementHitCount();
                    showGiftIcon();
                    showPackBg();
                    showTranBg();
                    showOpenBg();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimStarting = false;
                    AppLogger.log("打泡泡动画-mAnimSetBeat--onAnimationEnd-isAnimStarting:" + isAnimStarting);
                    hideGiftIcon();
                    hideOpenBg();
                    playTranGiftAnim(); // 播放最后一次的飞行动画
                }
            });
            // 同时执行 一个 num的simple animator  一个点的Object animator 一个gift 的Object animator
            beatAnimSet.play(getStickRotateAnimator()).with(getNumScaleAnimator()).with(getGiftScaleAnimator());
        }
        beatAnimSet.start();
    }

    /**
     * gift 飞行动画
     */
    private void playTranGiftAnim() {
        if(tranGiftAnimator == null) {
            tranGiftAnimator = getTranGiftAnimator();
            if(tranGiftAnimator == null) {
                resetAnims();
                return;
            }
            tranGiftAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    AppLogger.log("打泡泡动画-mAnimSetTran--onAnimationStart");
                    showTranGiftView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AppLogger.log("打泡泡动画-tranGiftAnim--onAnimationEnd:queue is empty:" + CollectionUtils.isEmpty(giftQueues.get(billId)) + "-->isAnimStarting:" + isAnimStarting);
                    hideTranGiftIcon();
                    // Only after the beat set has ended, with isAnimStarting false, does a fly-out
                    // end tear down the view. Ends during the run only hide the flying copy.
                    if (!isAnimStarting) {
                        resetAnims();
                        cancelBeatAnim();
                        ToastUtils.show(getContext().getResources().getString(R.string.bubble_finish));
                        AppLogger.log("打泡泡动画-tranGiftAnim--null");
                    }
                }
            });
        }
        // Cancelling also fires onAnimationEnd, which here only hides the copy because a run is
        // active. start then shows it again with the current gift.
        if (tranGiftAnimator.isRunning()) {
            AppLogger.log("打泡泡动画-tranGiftAnim--cancel");
            tranGiftAnimator.cancel();
        }
        tranGiftAnimator.start();
    }

    /**
     * Hides the view and every part, but leaves the queues, counters and flags untouched.
     */
    private void resetAnims() {
        hide();
        hidePackBg();
        hideHitLayout();
        hideTranBg();
        hideOpenBg();
        hideTranGiftIcon();
        hideGiftIcon();
    }

    /**
     * The pivot is the stick's measured bottom-right corner, taken only when the animator is first
     * built. Each call refreshes the duration and repeat count.
     */
    private ObjectAnimator getStickRotateAnimator() {
        if (stickRotateAnimator == null) {
            stickView.setPivotX(stickView.getMeasuredWidth());
            stickView.setPivotY(stickView.getMeasuredHeight());
            stickRotateAnimator = ObjectAnimator.ofFloat(stickView, "rotation", 30f, -10f, 30f);
            stickRotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideHitLayout();
                }
            });
        }
        stickRotateAnimator.setDuration(beatDuration);
        stickRotateAnimator.setRepeatCount(repeatCount);
        return stickRotateAnimator;
    }

    /**
     * Pulses the count 1.0 → 1.4 → 1.0 once per beat, and returns null if numText is missing.
     */
    private ObjectAnimator getNumScaleAnimator() {
        if (numText == null) return null;
        if (numScaleAnimator == null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.4f, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.4f, 1.0f);
            numScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(numText, scaleX, scaleY);
        }
        numScaleAnimator.setDuration(beatDuration);
        numScaleAnimator.setRepeatCount(repeatCount);
        return numScaleAnimator;
    }

    /**
     * Pops the gift from scale 0 to 1 on each beat.
     */
    private ObjectAnimator getGiftScaleAnimator() {
        if (giftIcon == null) return null;
        if (giftScaleAnimator == null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.0f);
            giftScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(giftIcon, scaleX, scaleY);
        }
        giftScaleAnimator.setDuration(beatDuration);
        giftScaleAnimator.setRepeatCount(repeatCount);
        return giftScaleAnimator;
    }

    /**
     * Position and distance are computed once, at build time, from giftIcon's centre in the
     * window. If either coordinate is 0, it falls back to the screen's middle x and 10 dp above
     * the bottom.
     */
    private ObjectAnimator getTranGiftAnimator() {
        if (giftIconTran == null) return null;
        if (tranGiftAnimator == null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.4f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.4f);
            // 礼物icon中心点在窗口中的位置
            int[] point = new int[2];
            giftIcon.getLocationInWindow(point);
            int giftIconLeft = point[0] + giftIcon.getMeasuredWidth() / 2;
            int giftIconTop = point[1] + giftIcon.getMeasuredHeight() / 2;
            if (giftIconLeft == 0 || giftIconTop == 0) {
                giftIconLeft = DensityUtil.getScreenWidth(getContext()) / 2;
                giftIconTop = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dip2px(getContext(), 10.0f);
            }
            // This is the larger distance to the left or right edge, minus 20 dp. For example, on
            // a 1080 px screen with centre x 300 at density 3, it is max(300, 780) - 60 = 720 px.
            int translationX = Math.max(giftIconLeft, DensityUtil.getScreenWidth(getContext()) - giftIconLeft) -
                    DensityUtil.dip2px(getContext(), 20.0f);

            // Same rule vertically, using the larger distance to the top or bottom minus 10 dp.
            // Both offsets are positive, so the copy moves right and down.
            int translationY = Math.max(giftIconTop, DensityUtil.getScreenHeight(getContext()) - giftIconTop) -
                    DensityUtil.dip2px(getContext(), 10.0f);

            PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat("translationX", 0, translationX);
            PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", 0, translationY);
            tranGiftAnimator = ObjectAnimator.ofPropertyValuesHolder(giftIconTran, scaleX, scaleY, translationXHolder, translationYHolder);
            updateTranDuration();
        }
        return tranGiftAnimator;
    }

    /**
     * Gives 200 ms for 300 ms beats and 150 ms for 250 ms beats.
     */
    private void updateTranDuration() {
        if (tranGiftAnimator == null) return;
        tranGiftAnimator.setDuration(beatDuration - 100);
    }


    /**
     * True from startBill until the beat set ends, the beat bails on an empty queue, or clearAll
     * runs.
     */
    public boolean isAnimStarting() {
        return isAnimStarting;
    }

    /**
     * 清除动画 回收
     */
    public void clearAll() {
        AppLogger.log("打泡泡动画-clear-bill:" + billId);
        if (packBgView != null) {
            packBgView.stopAnimation();
        }
        if (tranBgView != null) {
            tranBgView.stopAnimation();
        }
        if (openBgView != null) {
            openBgView.stopAnimation();
        }
        if (giftQueues == null || giftQueues.isEmpty()) {
            isAnimStarting = false;
            return;
        }
        isAnimStarting = false;
        cancelBeatAnim();
        if (upAnimator != null) {
            upAnimator.removeAllListeners();
        }
        if (getGiftScaleAnimator() != null) {
            getGiftScaleAnimator().removeAllListeners();
        }
        if (getTranGiftAnimator() != null) {
            getTranGiftAnimator().removeAllListeners();
        }
        if (!(giftQueues == null || giftQueues.isEmpty())) {
            ConcurrentLinkedQueue<GameBubbleConfig.Gift> queue = giftQueues.get(billId);
            if (queue != null) {
                queue.clear();
            }
            giftQueues.clear();
        }
    }

    /**
     * Drops every animator so the next run rebuilds them with fresh listeners and current
     * positions. It also clears the loaded flags so the SVGAs are parsed again, but it leaves the
     * queues as they are.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (stickRotateAnimator != null) {
            stickRotateAnimator = null;
        }
        if (upAnimator != null) {
            upAnimator = null;
        }
        if (beatAnimSet != null) {
            beatAnimSet = null;
        }
        giftScaleAnimator = null;
        if (tranGiftAnimator != null) {
            tranGiftAnimator = null;
        }
        tranBgLoaded = false;
        packBgLoaded = false;
        openBgLoaded = false;
    }
}
