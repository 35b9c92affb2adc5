/*
 * Press-and-hold record button for chat voice messages. A touch down vibrates, checks a one-time
 * preference and the audio permission, then starts a VoiceRecorder, a countdown timer and, after
 * 200 ms, a VoiceGuideLayer overlay. Dragging up past a fixed distance marks the take as canceled.
 * Release, touch cancel, detaching from the window or the timer running out all end in
 * finishRecording. That method deletes a canceled or sub-second clip and otherwise hands the file
 * path and rounded-up seconds to the VoiceRecordListener. The recording flag tells the delayed
 * overlay, the timer and the release path whether a take is live.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.common.util.TouchToHearPlayer;
import com.quavatro.cyvozo.common.util.VoiceRecorder;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessTool;
import com.quavatro.cyvozo.tracker.Trackers;

public class MessageVoiceButton extends AppCompatImageButton {

    /**
     * Upward drag in px, measured from the Y of the press down, beyond which the take counts as
     * canceled.
     */
    private static final int cancelDistance = DensityUtil.dpToPx(ContextUtils.getContext(), 60);

    /**
     * Replaced on each take; a recorder still held from before is stopped first.
     */
    private VoiceRecorder recorder;
    /**
     * True from the start of a take until finishRecording. Every caller of finishRecording checks
     * it, so a take is finished at most once.
     */
    private boolean recording;
    private int startY;
    /**
     * Set by drag distance or a canceled gesture, and cleared at the end of finishRecording so the
     * next take starts un-canceled.
     */
    private boolean canceling;
    /**
     * While false, the permission request runs on every press that finds the permission missing.
     */
    private boolean permissionRequested;
    private Vibrator vibrator;

    private RecordCountdownTimer countDownTimer;
    private VoiceGuideLayer guideLayer;

    private long maxRecordMillis; // 最大录制时长
    private int remainingSeconds; // 录制剩余时间

    /**
     * Must be set through setVoiceListener before a take starts, since its callbacks are called
     * without a null check.
     */
    private VoiceRecordListener listener;


    public MessageVoiceButton(Context context) {
        super(context);
        init(context, null);
    }

    public MessageVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MessageVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        guideLayer = new VoiceGuideLayer(context);
        // Converted from seconds to milliseconds, e.g. 60 becomes 60000; the timer and the
        // overlay's near-limit check both use this value.
        maxRecordMillis = ChatRemindManager.getInstance().getSoundUplimit() * 1000L; //毫秒值
        guideLayer.setMaxVoiceLength(maxRecordMillis);
    }

    public void setVoiceListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true so this view keeps receiving MOVE, UP and CANCEL for a gesture it
     * started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onPressDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateCancelState(event);
                break;
            case MotionEvent.ACTION_UP:
                onRelease();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the recording, so canceling is set before onRelease.
                canceling = true;
                onRelease();
                setPressed(false);
                break;
        }
        return true;
    }


    /**
     * Leaving the window stops the timer and discards any live take as canceled, so nothing
     * reaches the listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (recording) {
            canceling = true;
            finishRecording();
        }
    }

    //返回是否成功启动录音
    private boolean startRecording() {
        // record_audio defaults to true, so the first press ever takes this branch; storing false
        // right after sends later presses past it.
        boolean canRecord = PreferenceCache.getInstance().getBoolean("record_audio", true);
        if (canRecord) {
            recorder = new VoiceRecorder();
            // Uses start(), unlike the startRecording() call of a real take; the next press that
            // reaches recording stops and drops this recorder.
            recorder.start();
            PreferenceCache.getInstance().putBoolean("record_audio", false);
            PreferenceCache.getInstance().commitEdits();
        } else {
            return false;
        }
        return true;
    }

    private void onPressDown(MotionEvent event) {
        //增加按下震动
        if (vibrator == null) {
            // Looked up once and cached; a null service just skips the buzz.
            vibrator = (Vibrator) this.getContext().getSystemService(this.getContext().VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A 100 ms buzz on API 21 and later. Older releases use a pattern that waits 100
                // ms, buzzes 100 ms and does not repeat (-1).
                vibrator.vibrate(100, new AudioAttributes.Builder().build());
            } else {
                vibrator.vibrate(new long[]{100, 100}, -1);
            }
        }

        // Y grows downward, so dragging up makes startY minus the current Y positive.
        startY = (int) event.getY();
        // Below M, the one-time preference check runs first; a true result ends the press before
        // any timer, overlay or listener call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 首次按下只初始化录音器，不开始录制
            if (startRecording()) {
                return;
            }
        } else {
            //适配6.0版本，判断是否有录音权限，若没有则申请权限
            if (!InkePermission.hasPermissions(PermissionHelper.recordAudioPermission) && !permissionRequested) {
                String[] deniedPermission = PermissionHelper.filterDeniedPermissions(getContext(), PermissionHelper.recordAudioPermission);
                // The request is made only when some permission is still denied. The preference is
                // then set false, so the next press skips the one-time start and records.
                if (!EmptyChecks.isEmptyArray(deniedPermission)) {
                    InkePermission.requestPermissions(getContext(), ContextUtils.getString(R.string.apply_for_permission), 101, deniedPermission);
                    PreferenceCache.getInstance().putBoolean("record_audio", false);
                    PreferenceCache.getInstance().commitEdits();
                    return;
                }
            }
        }
        // On M and later, the preference check comes after the permission step, so a press that
        // triggered a request never reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (startRecording()) {
                return;
            }
        }
        //先停止当前正在播放的录音
        TouchToHearPlayer.getInstance().stopAndReset();
        // Set before the overlay is posted and the timer starts, so both see a live take.
        recording = true;
        if (countDownTimer == null) {
            // Created once and reused; it ticks every 500 ms over maxRecordMillis, and its
            // onFinish ends the take at the limit.
            countDownTimer = new RecordCountdownTimer(maxRecordMillis, 500);
        }
        countDownTimer.start();
        // 停止上一个录音
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        listener.onRecordStart();
        // 开始录音
        recorder = new VoiceRecorder();
        // A fresh recorder for every take; finishRecording reads the path and duration from this
        // object.
        recorder.startRecording();
        // 延迟展示浮层，录音已结束则不展示
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!recording ) return;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                // The overlay is added three levels up, so the button needs at least three
                // ancestors, the third being a ViewGroup. The overlay is full width and pinned to
                // the bottom.
                guideLayer.show((ViewGroup) getParent().getParent().getParent(), params);
                // Starts the display at 0 s; later values come from the timer's ticks.
                guideLayer.updateTime(0);
            }
        }, 200);
    }

    private void updateCancelState(MotionEvent event) {
        // Re-evaluated on every move. A finger beyond cancelDistance above the press point
        // cancels, and sliding back within it un-cancels.
        if (startY - event.getY() > cancelDistance) {
            canceling = true;
        } else {
            canceling = false;
        }

        guideLayer.setIsCanceling(canceling);
    }

    private void onRelease() {
        // Dismissed even for presses that never started a take.
        guideLayer.dismiss();

        if (!recording) {
            return;
        }
        finishRecording();
    }

    private void finishRecording() {
        guideLayer.dismiss();
        recording = false;
        // A missing recorder is handled like a cancel: nothing is stopped or delivered.
        if (canceling || recorder == null) { // 取消录音
            if (recorder != null) {
                recorder.stop();
                recorder.delete();
            }
        } else {
            recorder.stop();
            // Takes under one second are deleted and reported through onRecordTooShort instead of
            // being sent.
            if (recorder.getDuration() < 1000) { // 太短
                recorder.delete();
                ToastUtils.show(getContext().getString(R.string.chat_audio_record_short));
                listener.onRecordTooShort(this);
            } else {
                // Sends a tracking event for the delivered clip before the listener gets it.
                TrackMessTool trackMessTool = new TrackMessTool();
                trackMessTool.tool = "5";
                Trackers.getInstance().sendTrackData(trackMessTool);
                // Duration is rounded up to whole seconds: 1001 ms gives 2 and 3000 ms gives 3.
                listener.onRecordFinished(recorder.getPath(), (int) Math.ceil(recorder.getDuration() / 1000.0));
            }
        }
        // The timer is non-null here, since every caller requires recording, which is set only
        // after the timer exists.
        countDownTimer.cancel();
        canceling = false;
    }

    /**
     * 录制计时器
     */
    class RecordCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long ms) {
            // ms is the time left. Truncating it to whole seconds and subtracting from the limit
            // gives the elapsed time shown, e.g. 60000 ms limit, 49500 ms left → 49 → 11 s.
            remainingSeconds = (int) (ms / 1000f);
            // A tick after the take ended stops the timer; onFinish then does nothing because
            // recording is false.
            if (!recording) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            if (guideLayer != null) {
                guideLayer.updateTime(Math.max(0,(int) (maxRecordMillis / 1000 - remainingSeconds)));
            }
        }

        @Override
        public void onFinish() {
            // Reaching the limit sends the take as finished, even if the finger is past the cancel
            // distance.
            if (recording) {
                canceling = false;
                finishRecording();
            }
        }
    }
}
