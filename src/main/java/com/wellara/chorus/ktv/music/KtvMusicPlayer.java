package com.wellara.chorus.ktv.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.chorus.drc.DrcParser;
import com.wellara.chorus.ktv.model.room.KtvDrcResult;
import com.wellara.chorus.ktv.music.drc.MusicDrcListener;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.SongCacheManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a song's accompaniment in the room from its downloaded file and, while it plays, tells the
 * lyric listener the four lines around the playing position (previous, current, next two). A song
 * that was not downloaded is not played.
 */
public class KtvMusicPlayer {
    private static final String TAG = "KtvMusicPlayer";
    private static final long LYRIC_TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MusicDrcListener lyricListener;
    private MediaPlayer player;
    private KtvDrcResult lyrics;
    private String playingUrl;
    private final Runnable lyricTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || lyrics == null) {
                return;
            }
            try {
                lyricListener.onMusicDrcChange(linesAt(lyrics, player.getCurrentPosition()));
            } catch (IllegalStateException e) {
                return;
            }
            handler.postDelayed(this, LYRIC_TICK_MS);
        }
    };

    public KtvMusicPlayer(MusicDrcListener lyricListener) {
        this.lyricListener = lyricListener;
    }

    /**
     * Plays the downloaded file of songUrl with the lyric file of lyricUrl (either may be a local
     * path); playing the same song again keeps it going.
     */
    public void play(String songUrl, String lyricUrl) {
        if (TextUtils.equals(songUrl, playingUrl) && player != null) {
            return;
        }
        stop();
        String file = local(songUrl);
        if (file == null) {
            Log.i(TAG, "not downloaded: " + songUrl);
            return;
        }
        String lyricFile = local(lyricUrl);
        lyrics = lyricFile != null ? DrcParser.parse(FileUtils.readBytes(new File(lyricFile)), "", 0) : null;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(file);
            mp.setOnCompletionListener(m -> stop());
            mp.prepare();
            mp.start();
            player = mp;
            playingUrl = songUrl;
            handler.post(lyricTick);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + file, e);
            stop();
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    /**
     * Continues a paused song.
     */
    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
            handler.post(lyricTick);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(lyricTick);
    }

    public void stop() {
        handler.removeCallbacks(lyricTick);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        playingUrl = null;
        lyrics = null;
    }

    private static String local(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (new File(url).isFile()) {
            return url;
        }
        return SongCacheManager.getInstance().get(url);
    }

    /**
     * The line before the one playing at positionMs, that line and the two after it; null where
     * there is none.
     */
    static String[] linesAt(KtvDrcResult lyrics, long positionMs) {
        String[] lines = new String[4];
        KtvDrcResult.DrcLine[] all = lyrics.lines;
        int current = -1;
        for (int i = 0; i < all.length && all[i].time <= positionMs; i++) {
            current = i;
        }
        for (int k = 0; k < 4; k++) {
            int index = current - 1 + k;
            lines[k] = index >= 0 && index < all.length ? all[index].text : null;
        }
        return lines;
    }
}
