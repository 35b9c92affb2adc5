/*
 * Wraps one MediaPlayer that plays a single path and remembers the playback position, so pause,
 * stop and resume continue where playback left off. startPalyer records the path and, unless audio
 * is already playing, resets the player, loads the path and prepares it. It also registers a
 * prepared listener that starts playback and seeks to the saved position. With looping on, the
 * completion listener restarts playback. Media player errors are printed and swallowed, so callers
 * never see them.
 */
package com.quavatro.meelivevideo;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AudioPlayer {
    private String mPath;
    private boolean isPause;
    private boolean isLoop = false;
    private MediaPlayer mediaPlayer;
    /**
     * Position in milliseconds saved by pause and stop; resume and the prepared listener read it.
     */
    private int mCurrentPositon;

    public AudioPlayer() {
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts the finished player from its start when looping is enabled; otherwise
                // playback simply ends.
                if (isLoop) {
                    try {
                        mp.start();
                    } catch (IllegalStateException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    public void startPalyer(final String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        mPath = channel;
        // While audio is already playing, only mPath changes and the current playback carries on.
        if (!mediaPlayer.isPlaying()) {
            mCurrentPositon = 0;
            play(0);
        }
    }

    private void play(int position) {
        try {
            isPause = false;
            // MediaPlayer accepts setDataSource only in its idle state, which reset restores from
            // any earlier state.
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(mPath);
            if (position != 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.prepare(); // 进行缓冲
            mediaPlayer.setOnPreparedListener(new PreparedListener());// 注册一个监听器
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 继续播放音频
     */
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && !TextUtils.isEmpty(mPath)) {
            // Resumes from the position saved by pause or stop.
            mediaPlayer.seekTo(mCurrentPositon);
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !TextUtils.isEmpty(mPath)) {
            mediaPlayer.pause();
            // Saves the position after pausing so resume and a later prepare can return to it.
            mCurrentPositon = mediaPlayer.getCurrentPosition();
            isPause = true;
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            // Saves the position before stopping, because stop moves the player out of a state
            // where it can be resumed.
            mCurrentPositon = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();// 停止音频的播放
            // The auto-start listener is removed before re-preparing.
            mediaPlayer.setOnPreparedListener(null);
            try {
                // MediaPlayer must be prepared again after stop before start can be called, so a
                // later resume can play.
                mediaPlayer.prepare(); // 缓冲、
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public boolean isPlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Released in finally so the native player is freed even when stop throws.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    // 装载完毕回调
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public final void onPrepared(MediaPlayer mp) {
            try {
                mediaPlayer.start();
                // Seeks only for a saved position above 0; startPalyer resets it to 0, so a fresh
                // start plays from the beginning.
                if (mCurrentPositon > 0) {
                    mediaPlayer.seekTo(mCurrentPositon);
                }
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public String getPath() {
        return mPath;
    }

}
