/*
 * Abstract chat row that plays an audio message through the single MediaPlayer handed out by
 * TouchToHearPlayer. initViews must run first, since togglePlayback and the callbacks drive
 * voiceAnimation. togglePlayback either stops whatever the shared player is doing and starts
 * audioUrl, or stops this row's own playback. The row registers itself as the completion listener,
 * so onCompletion resets its animation and flag when the clip ends. Playback is also mirrored in
 * TouchToHearPlayer's source and IMChattingView.sharedMessageEntity, which are set on start and
 * cleared when this row stops playback itself.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.model2.ChatEntityHolder;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.util.TouchToHearPlayer;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 点击播放针对用户消息的语音的播放,只点击一次 播放,再点击一次,暂停播放
 *
 * @ClassName: TouchToHearView
 */
public abstract class TouchToHearView extends CustomBaseViewLinear implements
                                                                   MediaPlayer.OnCompletionListener,
                                                                   View.OnClickListener {

    /**
     * Message shown by this row; while it is null togglePlayback refuses to play, and on start its
     * messageBody is cast to AudioMessageBody to record the URL.
     */
    protected MessageInfo message;

    protected ImageView voiceImage;  // 播放的动画
    protected View bubbleView;
    public AnimationDrawable voiceAnimation; // 播放动画资源

    protected MediaPlayer mediaPlayer;
    protected List<TouchToHearView> playingViews; // 当前播放的VIEW

    /**
     * Converted from dp once per instance; basePadding is the left padding and the other three are
     * the right-padding tiers chosen by setLength.
     */
    protected final int basePadding = DensityUtil.dip2px(ContextUtils.getAppContext(), 20.0F);
    protected final int paddingShort = DensityUtil.dip2px(ContextUtils.getAppContext(), 30.0F);
    protected final int paddingMedium = DensityUtil.dip2px(ContextUtils.getAppContext(), 65.0F);
    protected final int paddingLong = DensityUtil.dip2px(ContextUtils.getAppContext(), 100.0F);

    /**
     * True only between a successful start and the next completion or stop; togglePlayback reads
     * it to decide whether a call starts or stops playback.
     */
    public boolean playing = false; // 是否正在播放

    /**
     * Cleared at the start of each accepted togglePlayback and read only in onCompletion.
     */
    protected boolean stopRequested = false; // 请求停止播放

    // 播放语音的地址
    protected String audioUrl = "";

    protected boolean canPlay = true; // 默认可以播放

    public TouchToHearView(Context context) {
        super(context);
    }

    public TouchToHearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        this.bubbleView = findViewById(R.id.bubble);
        this.voiceImage = (ImageView) findViewById(R.id.voice_image);
        // The voice_image drawable must be an AnimationDrawable or this cast throws; frame 0 is
        // the idle picture restored on each stop.
        this.voiceAnimation = (AnimationDrawable) this.voiceImage.getDrawable();
        this.voiceAnimation.stop();
        this.playing = false;
        this.voiceAnimation.selectDrawable(0);
    }

    /**
     * canPlay is reset on every call. It is left false when playback is refused: no message, a
     * sent message with nonzero statusFlags, or while the user is on a mic seat (ClubManager.isSelfLinked).
     */
    protected void togglePlayback() {
        canPlay = true;
        if (message == null) {
            canPlay = false;
            return;
        }
        if (message.isSend == 1 && message.statusFlags != 0) {
            canPlay = false;
            return;
        }
        if (ClubManager.getInstance().isSelfLinked()) {
            ToastUtils.show(ContextUtils.getAppContext().getString(R.string.chat_audio_living_notice));
            canPlay = false;
            return;
        }

        this.stopRequested = false;
        if (this.mediaPlayer == null) {
            this.mediaPlayer = TouchToHearPlayer.getInstance();
        }

        // Reassigned on every accepted call, so completion is reported to the row that started the
        // current clip.
        this.mediaPlayer.setOnCompletionListener(this);
        TouchToHearPlayer.getInstance().addView(this);
        // The player is shared through TouchToHearPlayer, so it can be busy for another view while this
        // one is idle. That playback is stopped first. With exactly two attached views, the one at
        // index 0 gets its animation reset.
        if (!this.playing && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.playingViews = TouchToHearPlayer.getInstance().getViews();
            if (this.playingViews.size() == 2) {
                TouchToHearView playingView = this.playingViews.get(0);
                playingView.stopPlayback();
            }
        }

        if (!this.playing) {
            try {
                // MediaPlayer accepts a data source only in its idle state, so reset comes first;
                // prepare blocks the calling thread until the source is ready.
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(this.audioUrl);
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // The toast and cleanup are posted to the Looper of the calling thread, so they
                // run after togglePlayback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ContextUtils.getAppContext().getString(R.string.chat_audio_play_error));
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            IMChattingView.sharedMessageEntity = null;
                        }
                        stopPlayback();
                    }
                });

                return;
            }

            // Reached only after start succeeded: the animation, the shared source, the playing
            // flag and sharedMessageEntity are set together.
            this.voiceAnimation.start();
            TouchToHearPlayer.getInstance().setSource(message != null ? ((AudioMessageBody) message.messageBody).content.url : null);
            this.playing = true;
            IMChattingView.sharedMessageEntity = message;
        } else {
            // Second call on the playing row: the listener is removed before stopping, so no later
            // completion reaches this row.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setOnCompletionListener(null);
                this.mediaPlayer.pause();
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                IMChattingView.sharedMessageEntity = null;
            }
            TouchToHearPlayer.getInstance().setSource(null);
            stopPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restores the idle frame and returns the shared player to its idle state via stop and
        // reset.
        this.voiceAnimation.stop();
        this.playing = false;
        TouchToHearPlayer.getInstance().setSource(null);
        this.voiceAnimation.selectDrawable(0);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
        }
        // stopRequested decides between posting the message on the EventBus and ending the
        // shared player's session (TouchToHearPlayer.release).
        if (this.stopRequested) {
            IMChattingView.sharedMessageEntity = null;
            EventBus.getDefault().post(new ChatEntityHolder(message));
        } else {
            TouchToHearPlayer.getInstance().release();
        }
    }

    /**
     * Resets only this row's animation and flag; the MediaPlayer is left untouched, so callers
     * stop it themselves.
     */
    private void stopPlayback() {
        this.voiceAnimation.stop();
        this.playing = false;
        this.voiceAnimation.selectDrawable(0);
    }

    public abstract void setMessageInfo(MessageInfo messageInfo);

    /**
     * 根据小于60的长度,设置控件的paddingRight 来显示气泡的长度
     *
     * @param length 不能大于60
     */
    protected void setLength(int length) {
        // Zero or negative lengths leave padding unchanged. Tiers are under 20 short, under 40
        // medium, else long, so 25 gives paddingMedium and 75, clamped to 60, gives paddingLong.
        // Top and bottom reuse this view's own padding even when the bubble is the one padded.
        if (length <= 0) {
            return;
        }
        length = Math.min(length, 60);
        int pad = paddingShort;
        if (length < 20)
            pad = paddingShort;
        else if (length < 40)
            pad = paddingMedium;
        else
            pad = paddingLong;

        if (bubbleView != null)
            bubbleView.setPadding(basePadding, getPaddingTop(), pad, getPaddingBottom());
        else
            setPadding(basePadding, getPaddingTop(), pad, getPaddingBottom());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // If this row is playing, leaving the window stops the shared player and clears
        // sharedMessageEntity, so no audio keeps playing for a detached row.
        if (this.playing && this.mediaPlayer != null) {
            this.mediaPlayer.setOnCompletionListener(null);
            this.mediaPlayer.pause();
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            IMChattingView.sharedMessageEntity = null;
            TouchToHearPlayer.getInstance().setSource(null);
        }
        // Runs whether or not the row was playing, so a detached row always ends on the idle
        // frame.
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
