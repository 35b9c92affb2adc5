/*
 * Wraps a MediaPlayer and turns its callbacks into PlaybackListener calls. onPrepared reports the
 * video size, starts playback, stores the duration, sends event 8192 and starts a timer that
 * reports the position on each tick. Completion and error send their own event codes and stop the
 * timer; seek completion sends a code and restarts it. The timer fields are only touched in
 * synchronized methods, and each callback skips the listener while it is null.
 */
package com.quavatro.cyvozo.mechanism.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;

import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.ScheduledTask;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TaskScheduler;

public class AndroidHLSPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    public interface PlaybackListener {

        void onBufferingProgress(int percent);
        void onProgress(int position);
        void onVideoSizeChanged(int width, int height);
        void onEvent(int event);

    }


    private Context context = null;
    private MediaPlayer player = null;
    private WifiManager.WifiLock wifiLock = null;

    private TaskScheduler scheduler = null;
    private ScheduledTask progressTask = null;

    private int duration = 0;

    private boolean reportErrors = false;

    public AndroidHLSPlayer(Context context) {
        this.context = context;

        player = new MediaPlayer();
        wifiLock = AppUtils.getWifiManager().createWifiLock(WifiManager.WIFI_MODE_FULL, "AndroidHLSPlayer");
    }


    /**
     * Returns 0 whenever the player is not playing, so a paused player also reads as position 0.
     */
    public synchronized int getPosition() {

        int position = 0;

        if (player != null && player.isPlaying())
            position = player.getCurrentPosition();

        return position;
    }


    private synchronized void startProgressTimer() {
        // Stopping first leaves at most one timer running, so a seek that completes during
        // playback replaces the old timer instead of adding a second one.
        stopProgressTimer();

        scheduler = new TaskScheduler();
        progressTask = new ScheduledTask() {

            @Override
            public void run() {

                try {

                    // Each tick reports only while the player is playing, and getPosition takes
                    // this object's lock, so a tick waits while start or stop holds it.
                    if (player != null && player.isPlaying()) {

                        if (listener != null)
                            listener.onProgress(getPosition());
                    }

                } catch (Exception ex) {
                    // An exception thrown by the player or the listener is printed and kept inside
                    // this tick.
                    ex.printStackTrace();
                }

            }
        };

        scheduler.schedule(progressTask, 0L, 1000L);
    }


    private synchronized void stopProgressTimer() {

        // The null checks let this run when no timer exists, such as on a completion that arrives
        // before any prepare.
        if (progressTask != null) {
            progressTask.stop();
            progressTask = null;
        }

        if (scheduler != null) {
            scheduler.stop();
            scheduler = null;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

        if (listener != null)
            listener.onEvent(12288);

        stopProgressTimer();

    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Errors reach the listener only when reportErrors is true, and it starts as false.
        if (reportErrors && listener != null)
            listener.onEvent(20480);

        stopProgressTimer();

        // Returning true tells MediaPlayer the error was handled, so it does not call onCompletion
        // afterwards.
        return true;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // Skips all work if the player field has already been cleared when the prepared callback
        // arrives.
        if(player == null) return;

        if (listener != null && mp != null)
            listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());

        player.start();

        duration = player.getDuration();

        if (listener != null)
            listener.onEvent(8192);

        startProgressTimer();
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (listener != null)
            listener.onBufferingProgress(percent);

        return;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        if (listener != null)
            listener.onEvent(16384);

        startProgressTimer();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Returning false marks info events as not handled, and none of them are forwarded to the
        // listener.
        return false;
    }

    /**
     * Null by default; every callback checks it before calling.
     */
    private PlaybackListener listener = null;

}
