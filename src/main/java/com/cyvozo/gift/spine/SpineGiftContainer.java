/*
 * Hosts the gift-effect players for a room: a spine surface driven by SpinePresenter, an SVGA view
 * and a video view, with a sender-name banner and a hint view stacked above them. setupRoomKind
 * must run first, since it creates every child and the presenter. onResume then registers with
 * EventBus. After that, SpineGiftEvent picks a player by resource type, BigGiftSenderNameEvent
 * shows or hides the banner, and GiftSwitchChangeEvent resumes or stops playback according to a
 * stored preference. Play-end callbacks from the players come back through listeners that re-check
 * the banner.
 */
package com.cyvozo.gift.spine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvozo.gift.fullscreen.view.SpineGiftHintView;
import com.cyvozo.gift.fullscreen.view.SpineGiftSenderView;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.cyvozo.gift.spine.spine.SpineContainerView;
import com.cyvozo.gift.spine.spine.SpineContract;
import com.cyvozo.gift.spine.spine.SpineEndEvent;
import com.cyvozo.gift.spine.spine.SpinePlayCallback;
import com.cyvozo.gift.spine.spine.SpinePresenter;
import com.cyvozo.gift.spine.svga.SVGAGiftView;
import com.cyvozo.gift.spine.video.VideoGiftView;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.cyvozo.gift.common.GiftTextUtil;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class SpineGiftContainer extends FrameLayout implements SpineGiftView {
    /**
     * -1 means no views have been built yet; together with the child count, it decides whether
     * setupRoomKind rebuilds.
     */
    private int roomKind = -1;
    /**
     * True between stop and the next onResume; only the sender-name handler reads it, and it drops
     * banner events meanwhile.
     */
    private boolean stopped = false;
    private SVGAGiftView svgaView;
    private SpineGiftSenderView senderView;
    private VideoGiftView videoView;
    private SpinePresenter spineController;
    /**
     * Main-looper handler; onDestroy clears every callback and message queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SpineGiftHintView hintView;

    public SpineGiftContainer(Context context) {
        super(context);
    }

    public SpineGiftContainer(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public SpineGiftContainer(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public SpineGiftView setupRoomKind(int roomKind) {
        // The same kind with children present is a no-op, so calling with 3 twice builds once. A
        // new kind, or a container emptied by onDestroy, tears down every child and builds a fresh
        // set, including a new presenter.
        if (this.roomKind == roomKind && getChildCount() != 0) {
            return this;
        }
        this.roomKind = roomKind;
        removeAllViews();
        // Child order sets drawing order: the players are added first, then the banner and the
        // hint, so both draw over any animation.
        createViews(roomKind);
        senderView = new SpineGiftSenderView(getContext());
        // The banner sits 118dp from the top until setSpineSenderViewPosition moves it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dp2px(getContext(), 118.0f), 0, 0);
        addView(senderView, params);
        // The hint sits 58dp from the top, centered horizontally, closer to the top than the
        // banner's default offset.
        hintView = new SpineGiftHintView(getContext());
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.setMargins(0, DensityUtil.dp2px(getContext(), 58.0f), 0, 0);
        hintParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(hintView, hintParams);
        return this;
    }


    private void createViews(int roomKind) {
        // The spine surface fills the container and reports play end through
        // SpineContainerListener; the presenter receives the room kind as its receiver id.
        SpineContract.View spineGiftSurfaceView = new SpineContainerView(getContext());
        AppLogger.info("spine开关--on--%s", "使用spine-cocos2dx");
        LayoutParams spineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView((View) spineGiftSurfaceView, spineParams);
        spineController = new SpinePresenter(spineGiftSurfaceView);
        spineController.setReceiverId(roomKind);
        spineGiftSurfaceView.withPlayCallback(new SpineContainerListener(this));


        //SVGA 控件初始化
        svgaView = new SVGAGiftView(getContext());
        svgaView.setRoomKind(roomKind);
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The SVGA band is full width, 150dp tall and centered vertically, with its content
        // cropped to fill.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 150.0f));
        params.gravity = Gravity.CENTER;
        addView(svgaView, params);
        svgaView.setListener(new SvgaGiftListener(this));

        videoView = new VideoGiftView(getContext());
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(videoView, videoParams);
        // One listener serves both completion and error, so either outcome ends playback the same
        // way.
        VideoGiftListener listener = new VideoGiftListener(this);
        videoView.setOnCompletionListener(listener);
        videoView.setOnErrorListener(listener);
    }

    public void resetState() {
    }

    /**
     * Halts playback hard: detaches the presenter's target, releases the video player, and blocks
     * banner events until onResume. The SVGA view and the banner are left as they are.
     */
    @Override
    public void stop() {
        if (spineController != null) {
            spineController.clearTarget();
        }
        if (videoView != null) {
            videoView.releaseVideo();
        }
        stopped = true;
    }

    /**
     * Softer than stop: hides spine and the banner, stops SVGA and only pauses video. The stopped
     * flag is left untouched, so banner events still arrive.
     */
    @Override
    public void release() {
        if (spineController != null) {
            spineController.hideSpine();
        }
        if (senderView != null) {
            senderView.hide();
        }
        if (svgaView != null) {
            svgaView.stop();
        }
        if (videoView != null) {
            videoView.pauseVideo();
        }
    }

    /**
     * paddingTop is in dp and is converted to pixels. Fresh params replace the 118dp default,
     * keeping the banner full width with wrap-content height.
     */
    @Override
    public void setSpineSenderViewPosition(int paddingTop) {
        if (senderView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dp2px(getContext(), paddingTop), 0, 0);
            senderView.setLayoutParams(params);
        }
    }

    @Override
    public void onPause() {
        if (spineController != null) {
            spineController.onPause();
        }
    }

    /**
     * Also reached from GiftSwitchChangeEvent when the switch is on; the registration check makes
     * repeated calls subscribe only once.
     */
    @Override
    public void onResume() {
        stopped = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (spineController != null) {
            spineController.onResume();
            // After the presenter resumes, re-check whether the banner should stay visible.
            stopSenderIfFinished();
        }
        if (videoView != null) {
            videoView.resumeVideo();
        }
        resetState();
    }

    @Override
    public void onStop() {
        if (spineController != null) {
            spineController.onStop();
        }

        if (videoView != null) {
            videoView.stopVideo();
        }
    }

    /**
     * Unregisters first so that no event reaches views being torn down; afterwards the child count
     * is zero, so setupRoomKind would rebuild.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (spineController != null) {
            spineController.onDestroy();
        }

        if (svgaView != null) {
            svgaView.clear();
        }
        if (videoView != null) {
            videoView.releaseVideo();
        }
        handler.removeCallbacksAndMessages(null);
        // Remove everything
        try {
            // A failure while removing children is logged at debug level rather than thrown.
            removeAllViews();
        } catch (Exception exception) {
            AppLogger.debug(exception.getMessage());
        }
    }

    private void playSpineAnimation(SpineGiftEvent event) {
        if (null != event) {
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", "playSpineGift spine 礼物:" + event.toString());
        }
        if (spineController != null) {
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", "playSpineGift playSpineAnimation");
            spineController.playSpine(event);
        }
    }

    private void playSvgaGift(SpineGiftEvent event) {
        if (svgaView != null) {
            svgaView.playGift(event);
        }
    }

    private void play3DGift(SpineGiftEvent event) {
        AppLogger.info("GiftMessage_" + "SpineGiftContainer", "play3DGift 3D礼物: " + event.toString());
        if (videoView != null) {
            videoView.playVideo(event);
        }
    }

    /**
     * EventBus delivers this on the main thread. paddingY holds the value from setResourceType: 7
     * goes to the video view, 6 goes to SVGA, and anything else goes to spine.
     */
    public void onEventMainThread(SpineGiftEvent event) {
        if (event.paddingY == 7) {
            play3DGift(event);
        } else if (event.paddingY == 6) {
            playSvgaGift(event);
        } else {
            playSpineAnimation(event);
        }
    }

    /**
     * Reads the stored switch on each change: when on, it calls onResume, which also clears
     * stopped; when off, it calls stop.
     */
    public void onEventMainThread(GiftSwitchChangeEvent changeEvent) {
        if (getGiftSwitchStatus()) {
            onResume();
        } else {
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread GiftSwitchChangeEvent:由于关闭了礼物特效-释放spineView：spineView onStop()");
            stop();
        }
    }

    public void onEventMainThread(BigGiftSenderNameEvent event) {
        AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent 1");
        // Dropped while stopped. senderView and hintView are dereferenced below without checks, so
        // setupRoomKind must have run.
        if (event == null || stopped) {
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread event == null || isStop");
            return;
        }
        // A hint marked SHOW_HINT wins: the hint is shown and the banner is left alone.
        if (event.hintModel != null && event.hintModel.isShow == SpineHintModel.SHOW_HINT) {
            hintView.show(event.hintModel);
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread 与mGiftHintText 互斥 2");
            return;
        }
        if (event.start) {
            // Both the name and the id text are needed to show the banner; the constructor never
            // leaves senderUrl empty, but the public field can change afterwards.
            if (GiftTextUtil.isBlank(event.senderName) || StringUtils.isEmpty(event.senderUrl)) {
                AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread isBlank  3");
                return;
            }
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent   4");
            senderView.showGift(event.senderName, event.senderUrl);
        } else {
            AppLogger.info("GiftMessage_" + "SpineGiftContainer", " onEventMainThread BigGiftSenderNameEvent 5 endPlaySenderAnimation");
            senderView.hide();
        }
    }


    /**
     * Hides the banner in any of three independent cases: the presenter reports spine playing, the
     * SVGA playing flag is set, or the video view reports not playing. setupRoomKind creates
     * spineController before senderView, so it is not null-checked here.
     */
    private void stopSenderIfFinished() {
        if (senderView == null) {
            return;
        } else {
            if (spineController.isSpinePlaying()) {
                senderView.hide();
            }
        }
        if ((svgaView != null) && svgaView.playing) {
            senderView.hide();
        }
        if (videoView != null) {
            if (!videoView.isVideoPlaying()) {
                senderView.hide();
            }
        }
    }

    /**
     * Key sp_key_gift_switch, defaulting to true when nothing has been stored.
     */
    private boolean getGiftSwitchStatus() {
        return PreferenceHelper.forBoolean("sp_key_gift_switch", true).get();
    }

    /**
     * Static and holding the container only weakly, so the media callbacks do not hold the view
     * strongly.
     */
    public static class VideoGiftListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SpinePlayCallback {

        private final WeakReference<SpineGiftContainer> containerRef;

        VideoGiftListener(SpineGiftContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {
            // Re-checks the banner if the container still exists, and posts SpineEndEvent in
            // either case.
            if (containerRef.get() != null) {
                containerRef.get().stopSenderIfFinished();
            }
            EventBus.getDefault().post(new SpineEndEvent());
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onStop();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String message = "SpineGiftContainer, play video err: (" + what + ", " + extra + ")";
            AppLogger.error(message);
            onStop();
            // Returns true, reporting the error as handled so completion is not also called.
            return true;
        }
    }


    /**
     * Spine play-end callback; only onStop acts, by re-checking the banner through the weakly held
     * container.
     */
    public class SpineContainerListener implements SpinePlayCallback {

        private WeakReference<SpineGiftContainer> containerRef;

        public SpineContainerListener(SpineGiftContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            SpineGiftContainer container = containerRef.get();
            if (container != null) {
                container.stopSenderIfFinished();
            }
        }
    }

    /**
     * SVGA play-end callback, registered with svgaView; onStop re-checks the banner if the
     * container is still reachable.
     */
    public class SvgaGiftListener implements SpinePlayCallback {
        private WeakReference<SpineGiftContainer> containerRef;

        public SvgaGiftListener(SpineGiftContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            SpineGiftContainer container = containerRef.get();
            if (container != null) {
                container.stopSenderIfFinished();
            }
        }
    }
}
