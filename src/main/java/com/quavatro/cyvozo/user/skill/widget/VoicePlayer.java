/*
 * Plays one voice clip at a time through a single reused MediaPlayer and reports its progress as
 * PlayState snapshots on a LiveData. A play call stores the Uri, resets and asynchronously
 * prepares the player and, when autoStart is set, records a pending start that onPrepared carries
 * out. While a clip is loaded, a main-looper handler republishes position and duration every 200
 * ms until stop, completion or error ends the loop. A forever observer registered in the
 * constructor turns each published snapshot into muting or restoring the room audio.
 */
package com.quavatro.cyvozo.user.skill.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.logger.AppLogger;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Built once by getInstance with double-checked locking; volatile makes the fully constructed
     * object visible to other threads.
     */
    private volatile static VoicePlayer instance;
    private MutableLiveData<PlayState> stateLiveData;
    private Uri sourceUri;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Holds one of the STATE_ constants; isPlayable treats PREPARED, STARTED and
     * PLAYBACK_COMPLETED as ready.
     */
    private int playState = 0;
    /**
     * The state the caller asked for; onPrepared starts playback when this is STATE_STARTED.
     */
    private int pendingState = 0;
    /**
     * Zero until the first prepare; afterwards every reset player is given this same session id.
     */
    private int audioSessionId;
    private int audioFocusEnabled = 1;
    /**
     * Minimum duration in milliseconds for the current clip; -1 means none, and Math.max in
     * getDuration then yields the player's own value.
     */
    private int knownDuration = -1;

    private VoicePlayer(Context context) {
        stateLiveData = new MutableLiveData<>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Registered forever, so every setValue on this LiveData drives applyPlayState even when
        // no screen observes it.
        stateLiveData.observeForever(state -> {
            applyPlayState(state);
        });
    }

    // Silences the room audio while a voice clip plays and restores it afterwards
    private static void applyPlayState(PlayState state) {
        if (state == null) {
            return;
        }

        if (state.playing) {
            ClubManager.getInstance().applyLinkVolume(0.0F);
            ClubManager.getInstance().pauseRoomAudio();
        } else {
            ClubManager.getInstance().setLinkVolume(ClubManager.getInstance().getLinkVolume());
            ClubManager.getInstance().resumeRoomAudio();
        }
    }

    /**
     * Only the first call's context is used, and only to fetch the AudioManager; later contexts
     * are ignored.
     */
    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer(context);
                }
            }
        }

        return instance;
    }

    public MutableLiveData<PlayState> getStateLiveData() {
        return stateLiveData;
    }


    public void playWithDuration(String path, int duration) {
        // Example: duration 30 gives 3200. This is only a lower bound for getDuration. Other
        // play calls reset it, so it applies to this clip only.
        knownDuration = duration * 100 + 200;
        prepareSource(Uri.parse(path), true);
    }

    public void play(String path) {
        knownDuration = -1;
        prepareSource(Uri.parse(path), true);
    }

    public void playWithAutoStart(String path, boolean autoStart) {
        knownDuration = -1;
        prepareSource(Uri.parse(path), autoStart);
    }

    private void prepareSource(Uri uri, boolean autoStart) {
        // Restarts the 200 ms progress loop even when autoStart is false, so a prepared but idle
        // clip still publishes snapshots.
        progressHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        progressHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS_UPDATE, REFRESH_INTERVAL_MS);

        sourceUri = uri;

        prepareMediaPlayer();
        if (autoStart) {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Before onPrepared the player is not playable, so this only records the pending start and
        // onPrepared calls back here.
        if (isPlayable()) {
            if (sourceUri != null) {
                AppLogger.e("skillCardPlay:-start()" + sourceUri.toString());
            }
            mediaPlayer.start();
            playState = STATE_STARTED;
        }
        pendingState = STATE_STARTED;
    }

    public void stop() {
        // Reset leaves playState idle, so the final snapshot reports not playing, position 0 and
        // duration -1, which makes the observer restore room audio.
        resetMediaPlayer();

        progressHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        publishState();
    }

    private void prepareMediaPlayer() {
        if (sourceUri == null) {
            return;
        }

        // The first call creates the player and later calls reset it, in both cases leaving it in
        // the idle state that setDataSource requires.
        resetMediaPlayer();

        try {
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(sourceUri.toString());
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;
        } catch (Exception e) {
            AppLogger.e("VoicePlayer, Unable to open content: " + sourceUri + ", " + e.getMessage());
            playState = STATE_ERROR;
            pendingState = STATE_ERROR;
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void resetMediaPlayer() {

        if (sourceUri != null) {
            AppLogger.e("skillCardPlay:-resetMediaPlayer()" + sourceUri.toString());
        }

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            if (audioFocusEnabled != 0) {
                audioManager.abandonAudioFocus(null);
            }
        } else {
            mediaPlayer = new MediaPlayer();
        }

        playState = STATE_IDLE;
        pendingState = STATE_IDLE;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // No snapshot is published here; the finish message posted below publishes it, with
        // playing false.
        playState = STATE_PLAYBACK_COMPLETED;
        pendingState = STATE_PLAYBACK_COMPLETED;
        progressHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        progressHandler.sendEmptyMessage(MESSAGE_PROGRESS_FINISH);
        ClubManager.getInstance().setLinkVolume(ClubManager.getInstance().getLinkVolume());
        if (audioFocusEnabled != 0) {
            audioManager.abandonAudioFocus(null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLogger.e("VoicePlayer onError: " + what + "," + extra);
        playState = STATE_ERROR;
        pendingState = STATE_ERROR;
        progressHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        progressHandler.sendEmptyMessage(MESSAGE_PROGRESS_FINISH);
        ClubManager.getInstance().setLinkVolume(ClubManager.getInstance().getLinkVolume());
        ToastUtils.show("语音播放失败，err:[" + what + "," + extra + "]");
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playState = STATE_PREPARED;

        // Publishes before starting, so the first snapshot after preparation shows the clip loaded
        // but not yet playing.
        publishState();

        if (pendingState == STATE_STARTED) {
            startPlayback();
        }
    }

    public int getCurrentPosition() {
        if (isPlayable()) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int getDuration() {
        if (isPlayable()) {
            int duration = mediaPlayer.getDuration();
            return Math.max(knownDuration, duration);
        }

        // -1 signals that no clip is ready, matching the snapshot taken after stop.
        return -1;
    }

    public boolean isPlaying() {
        return isPlayable() && mediaPlayer.isPlaying();
    }

    private boolean isPlayable() {
        return mediaPlayer != null
                && playState != STATE_ERROR
                && playState != STATE_IDLE
                && playState != STATE_PREPARING;
    }

    private static final long REFRESH_INTERVAL_MS = 200L;
    /**
     * Message codes told apart in handleMessage; the update message reposts itself, the finish
     * message does not.
     */
    private static final int MESSAGE_PROGRESS_UPDATE = 8264;
    private static final int MESSAGE_PROGRESS_FINISH = 16534;

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (MESSAGE_PROGRESS_UPDATE == msg.what) {
                publishState();
                sendEmptyMessageDelayed(MESSAGE_PROGRESS_UPDATE, REFRESH_INTERVAL_MS);
            } else if (MESSAGE_PROGRESS_FINISH == msg.what) {
                publishState();
            }
        }
    };

    private void publishState() {
        PlayState state = new PlayState();
        state.uri = sourceUri;
        state.playing = isPlaying();
        state.position = getCurrentPosition();
        state.duration = getDuration();
        state.state = playState;

        // setValue must run on the main thread, which is why the progress handler runs on the main
        // looper.
        stateLiveData.setValue(state);
    }

    public static class PlayState {
        public Uri uri;
        public boolean playing;
        public int position;
        public int duration;
        public int state;
    }
}
