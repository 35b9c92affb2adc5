/*
 * Hosts a cocos SpineView inside this FrameLayout and plays spine gift animations for events
 * handed in through SpineContract.View. Creation of the SpineView is deferred until the view is
 * attached, the gift preference is on, and a global layout pass shows the keyboard is not covering
 * the screen; it then registers with SingleSpineManager, which recycles the previously registered
 * container. play loads a head model for the event's file path, builds head entities with optional
 * avatar bitmaps, and starts the animation on the main thread. Rejection, load errors and
 * animation completion all end in endGiftPlay, which hides the view, notifies playCallback, posts
 * SpineEndEvent and clears playing, so only one gift plays at a time.
 */
package com.cyvozo.gift.spine.spine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cyvozo.gift.resource.ResourceRepository;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageHelper;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SpineContainerView extends CustomBaseViewFrameLayout implements SpineContract.View {
    private FrameLayout container;

    private SpineView spineView;
    /**
     * True from the moment play accepts an event until endGiftPlay, reset, recycle or reattachment
     * clears it; while true, further play calls are rejected.
     */
    private boolean playing = false;
    /**
     * When true, play rejects events whose what is "start_play"; the presenter's clearTarget sets
     * it and reset clears it.
     */
    private boolean endOnStart = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Collects the loading pipelines started by play so destroy can cancel any still running.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private SpinePlayCallback playCallback;
    private int receiverId = 0;
    private boolean alphaEnabled = true;

    public void setPresenter(Object presenter) {
        setPresenter((SpineContract.Presenter) presenter);
    }

    public SpineContainerView(Context context) {
        super(context);
    }

    public SpineContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initView() {
        // The view is its own container, so the SpineView is added to and removed from this layout
        // directly.
        container = this;
        // Stays hidden until tryInitSpine passes its checks and makes it visible.
        this.setVisibility(View.GONE);
        tryInitSpine();
    }

    public void setPresenter(SpineContract.Presenter presenter) {
    }

    //----------------------------------------------------------------------------
    //                              spine
    //----------------------------------------------------------------------------

    private void startSpine(String animation, List<SpineHeadEntity> list) {
        // No cocos view yet (init still waiting for a layout pass, or blocked): the play is ended
        // at once so playCallback and SpineEndEvent still fire.
        if (this.spineView == null) {
            this.endGiftPlay();
            return;
        }
        // Only the first play after a SpineView is created delays the fade-in, by 500 ms; later
        // plays become visible immediately.
        if (this.getAlpha() < 1 && firstFadeIn) {
            firstFadeIn = false;
            AppLogger.info("SpineContainerView showAnim postDelayed setAlpha");
            postDelayed(this.alphaRunnable, 500);
        } else {
            //防止alpha被置为0
            this.setAlpha(1f);
        }
        // The event's file path doubles as the animation name passed to the cocos view.
        this.spineView.playEvent(animation, list);
    }

    private void pauseSpine() {
        SpineView currentSpineView = this.spineView;
        if (currentSpineView == null) {
            return;
        }
        currentSpineView.stopEvent();
    }

    /**
     * Tears down in order: clear the listener, exit the cocos view, drop it and unregister from
     * SingleSpineManager, then empty and hide the container; the last two steps run even when
     * spineView is already null.
     */
    private void releaseView() {
        AppLogger.info("cocosSpineView release");
        //现释放view，再移除页面
        if (this.spineView != null) {
            // Cleared before exitView so no completion callback reaches this container after
            // release.
            spineView.setCompleteListener(null);
            try {
                this.spineView.exitView();
            } catch (Exception e) {
                // Errors are reported but not rethrown, so the remaining teardown steps still run.
                CrashReport.postCatchedException(new Exception("cocosSpineView exitView", e));
            }
            this.spineView = null;
            try {
                SingleSpineManager.getInstance().detachView(this);
            } catch (Exception e) {
                CrashReport.postCatchedException(new Exception("cocosSpineView SingleSpineManager.ins().removeView", e));
            }
        }
        try {
            container.removeAllViews();
        } catch (Exception e) {
            AppLogger.debug(e.getMessage());
        }
        this.container.setVisibility(View.GONE);
        AppLogger.info("cocosSpineView release --end");
    }

    private boolean initScheduled = false;
    private boolean attached = false;

    private void tryInitSpine() {
        //当没有绑定ViewTree或者已经开始初始化，或者礼物开关关闭
        if (initScheduled || !attached || !getGiftSwitchStatus()) {
            AppLogger.info("cocosSpineView tryInitSpine-是否关闭礼物特效：" + !getGiftSwitchStatus());
            return;
        }

        initScheduled = true;
        AppLogger.info("cocosSpineView tryInitSpine");
        this.container.setVisibility(View.VISIBLE);
        //预热
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Context context = SpineContainerView.this.getContext();
            // An Activity is needed to read the window's visible frame; with any other context the
            // listener never triggers init.
            if (!(context instanceof Activity)) {
                return;
            }
            AppLogger.info("cocosSpineView OnGlobalLayoutListener");
            Rect r = new Rect();
            ((Activity) (SpineContainerView.this.getContext())).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = DensityUtil.getScreenHeight(context);
            // Counts the keyboard as shown when the area below the visible frame exceeds a third
            // of the screen: with screenHeight 1920 and r.bottom 1000, 920 > 640 so init waits for
            // a later layout; with r.bottom 1900, 20 is not above 640 and initSpine runs.
            boolean show = (screenHeight - r.bottom) > screenHeight / 3;
            //键盘显示时不能preloadView
            if (!show) {
                initSpine();
            }
        }
    };

    private void initSpine() {
        // Removed first so later layout passes cannot re-enter init.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (this.spineView == null) {
            AppLogger.info("cocosSpineView initSpine");
            // Registering makes SingleSpineManager recycle whichever container it held before.
            SingleSpineManager.getInstance().attachView(this);
            int screenHeight = getScreenHeight();
            this.spineView = new SpineView(getContext().getApplicationContext(), this.container, screenHeight);
            // The listener holds this container weakly so the SpineView does not keep it alive.
            spineView.setCompleteListener(new WeakCompleteListener(this));
            // Re-arms the delayed fade-in for the first play on this new SpineView.
            this.firstFadeIn = true;
        }
        // Cleared even when spineView already existed, so a later tryInitSpine can schedule again.
        initScheduled = false;
    }

    @Override
    public SpineContract.View play(final SpineGiftEvent event) {
        AppLogger.info("cocosSpineView playSpine 1");
        // Only schedules init; the play below still proceeds, and startSpine ends it if the
        // SpineView is not ready by then.
        if (this.spineView == null) {
            tryInitSpine();
        }
        if (event != null) {
            AppLogger.info("cocosSpineView playSpine:" + event.toString());
        }
        if (!playing && event != null) {
            // Set before the checks so each rejection path below goes through endGiftPlay with
            // playing true, which notifies playCallback and posts SpineEndEvent.
            this.playing = true;
            // && binds tighter than ||: any event whose what is not "start_play" proceeds, while a
            // "start_play" event proceeds only with a non-null filePath and endOnStart false; e.g.
            // a start_play after clearTarget set endOnStart is ended.
            if (!event.what.equals("start_play") || event.filePath != null && !endOnStart) {
                final int currentCreatorId = ServiceCenter.get(CurrentCreatorProvider.class).getCurrentCreatorId();
                // An event whose extraId differs from the current creator id is ended instead of
                // played.
                if (event.extraId != currentCreatorId) {
                    AppLogger.info("cocosSpineView playSpine receiverId:%s  creatorId:%s", event.receiverId, currentCreatorId);
                    //判断接送礼和当前房间礼物相符
                    endGiftPlay();
                    return null;
                }
                Subscription subscribe = ResourceRepository.getInstance()
                        .loadSpineHeadModel(event.filePath).map(new Func1<SpineHeadModel, List<SpineHeadEntity>>() {
                            @Override
                            public List<SpineHeadEntity> call(SpineHeadModel spineHeadModel) {
                                AppLogger.info("cocosSpineView playSpine : getSpineHeadCocoList():" + spineHeadModel);
                                Bitmap senderBitmap = null;
                                Bitmap rcvBitmap = null;
                                // Avatars are fetched as 100x100 thumbnails only when the model
                                // asks for header icons; otherwise both bitmaps stay null.
                                if (spineHeadModel.isNeedHeaderIcon()) {
                                    AppLogger.info("cocosSpineView playSpine : isNeedHeaderIcon():" + spineHeadModel.isNeedHeaderIcon());
                                    Pair<Integer, Integer> wh = new Pair<Integer, Integer>(100, 100);
                                    senderBitmap = BitmapLoader.downloadSampledBitmap(ImageHelper.getThumbnailUrl(event.senderUrl, 100, 100), true, wh);
                                    rcvBitmap = BitmapLoader.downloadSampledBitmap(ImageHelper.getThumbnailUrl(event.receiverUrl, 100, 100), true, wh);
                                }
                                AppLogger.info("cocosSpineView playSpine : getSpineHeadCocoList():" + senderBitmap + ", " + rcvBitmap);
                                return ResourceRepository.getInstance().buildSpineHeadEntities(spineHeadModel, senderBitmap, rcvBitmap);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<SpineHeadEntity>>() {
                            @Override
                            public void call(List<SpineHeadEntity> spineHeadEntityList) {
                                AppLogger.info("cocosSpineView playSpine Subscription 2 --- setGiftEffectPath");
                                startSpine(event.filePath, spineHeadEntityList);
                            }
                        }).onErrorReturn(new Func1<Throwable, List<SpineHeadEntity>>() {
                            @Override
                            public List<SpineHeadEntity> call(Throwable throwable) {
                                AppLogger.info("cocosSpineView playSpine Subscription 3 --- onErrorReturn endSpineGiftPlay");
                                endGiftPlay();
                                return null;
                            }
                        }).subscribe(new DefaultSubscriber("cocosSpineView playSpineBegin()"));
                subscriptions.add(subscribe);
                // Returns this only when a load was started; every rejected call returns null.
                return this;
            } else {
                AppLogger.info("cocosSpineView playSpine : String what = event.what endSpineGiftPlay");
                endGiftPlay();
                return null;
            }
        } else {
            AppLogger.info("cocosSpineView playSpine isPlaySpine:" + Boolean.toString(this.playing));
            return null;
        }
    }

    @Override
    public SpineContract.View withAlpha(float alpha) {
        this.setAlpha(alpha);
        return this;
    }

    @Override
    public SpineContract.View stop() {
        // Pauses without clearing playing, so play keeps rejecting events until completion, reset
        // or recycle.
        hide();
        return this;
    }

    @Override
    public SpineContract.View withEndOnStart(boolean endOnStart) {
        this.endOnStart = endOnStart;
        return this;
    }

    @Override
    public SpineContract.View withPlayCallback(SpinePlayCallback callback) {
        this.playCallback = callback;
        return this;
    }

    @Override
    public SpineContract.View withReceiverId(int receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    @Override
    public SpineContract.View done() {
        return this;
    }

    @Override
    public boolean getSpinePlayState() {
        return this.playing;
    }

    /**
     * 复位：将alpha设置为0，若正在播放则通知playCallback结束
     * 一般onResume时调用
     */
    @Override
    public void reset() {
        this.setAlpha(0);
        // Lets start_play events through again after clearTarget set endOnStart.
        this.endOnStart = false;
        if (playing) {
            // Unlike endGiftPlay, no SpineEndEvent is posted here.
            this.playCallback.onStop();
        }
        this.playing = false;
        if (this.spineView == null) {
            tryInitSpine();
        }
    }

    @Override
    public void recycle() {
        // Reached from SingleSpineManager when another container registers and from the
        // presenter's clearTarget; an interrupted play is reported before the view is torn down.
        if (playing) {
            playCallback.onStop();
        }
        this.playing = false;
        releaseView();
    }

    @Override
    public void destroy() {
        // Removes a pending init listener so it cannot build a SpineView after teardown.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        releaseView();
        this.handler.removeCallbacksAndMessages(null);
        this.playCallback = null;
        subscriptions.unsubscribe();
        // subscriptions is nulled after unsubscribing, so destroy has to be the last call made on
        // this view.
        subscriptions = null;
    }

    private void endGiftPlay() {
        AppLogger.info("cocosSpineView endSpineGiftPlay");
        // Alpha is zeroed on every call; the callback and SpineEndEvent go out only while playing,
        // so repeated calls notify once.
        this.setAlpha(0);
        if (this.playing) {
            if (this.playCallback != null) {
                this.playCallback.onStop();
            }
            EventBus.getDefault().post(new SpineEndEvent());
            this.playing = false;
        }
    }

    /**
     * Holds the container weakly; if it has already been collected, completion is ignored.
     */
    private static class WeakCompleteListener implements SpineView.AnimCompleteListener {
        private final WeakReference<SpineContainerView> viewRef;

        public WeakCompleteListener(SpineContainerView spine2) {
            this.viewRef = new WeakReference<SpineContainerView>(spine2);
        }

        @Override
        public void onAnimComplete(String event) {
            SpineContainerView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            view.endGiftPlay();
        }
    }

    public void hide() {
        setAlpha(0);
        // Pauses only a play in progress; playing stays true.
        if (playing) {
            pauseSpine();
        }
    }

    /**
     * Posted by startSpine with a 500 ms delay for the first fade-in and removed on detach.
     */
    private Runnable alphaRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.info("SpineContainerView delayAlpha setAlpha 1.0");
            setAlpha(1f);
        }
    };
    private boolean firstFadeIn = true;

    @Override
    public void setAlpha(float alpha) {
        // Every alpha change, including those from withAlpha, hide and endGiftPlay, applies only
        // while alphaEnabled is true.
        if (alphaEnabled) {
            super.setAlpha(alpha);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // A play in progress when the view is reattached is dropped: playCallback is told it
        // stopped, without SpineEndEvent.
        if (playing) {
            playCallback.onStop();
        }
        this.playing = false;
        if (this.spineView == null) {
            // With attached now true, init can proceed if the gift switch is on.
            tryInitSpine();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        // Removing the pending fade-in keeps it from running on a detached view; attached false
        // also blocks new init.
        removeCallbacks(alphaRunnable);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.spineView == null) return;
        int screenHeight = getScreenHeight();
        // Keeps the SpineView's height bound in step with the new screen height.
        this.spineView.updateHeight(screenHeight);
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics on API 17+ includes system decoration areas; older releases fall back to
        // getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ContextUtils.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            ContextUtils.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int screenHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the status bar height is subtracted, e.g. 1920 minus a 72 px status bar
            // gives 1848.
            screenHeight -= StatusBarUtils.getStatusBarHeight(ContextUtils.getAppContext());
        }
        return screenHeight;
    }

    private boolean getGiftSwitchStatus() {
        // Defaults to true, so gift effects stay on until the preference is stored as false.
        return PreferenceHelper.getBooleanPref("sp_key_gift_switch", true).get();
    }
}
