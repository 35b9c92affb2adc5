/*
 * Keeps one AudioPlayer per path in a process-wide registry backed by an insertion-ordered map
 * wrapped by Collections.synchronizedMap. Start, pause, resume, stop and release calls go to the
 * player for one path or to every player. A player is created on the first start for its path and
 * removed only by release, so later calls reuse a stopped or paused player.
 */
package com.quavatro.meelivevideo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FMAudioPlayer {
    private static FMAudioPlayer mInstance;
    private Map<String, AudioPlayer> mPlayers = new LinkedHashMap<>();

    private FMAudioPlayer() {
        mPlayers = Collections.synchronizedMap(mPlayers);
    }

    /**
     * The method is synchronized, so only one instance is ever created even if several threads
     * call it at once.
     */
    public static synchronized FMAudioPlayer getInstance() {
        if (mInstance == null) {
            synchronized (FMAudioPlayer.class) {
                mInstance = new FMAudioPlayer();
            }
        }
        return mInstance;
    }

    public void start(String path) {
        start(path, false);
    }

    /**
     * The loop flag only applies when the player is first created; an existing player keeps its
     * original flag and is restarted only if it is not playing.
     */
    public void start(String path, boolean loop) {
        if (!mPlayers.containsKey(path)) {
            AudioPlayer audioPlayer = new AudioPlayer();
            mPlayers.put(path, audioPlayer);
            audioPlayer.setLoop(loop);
            audioPlayer.startPalyer(path);
        } else {
            AudioPlayer audioPlayer = mPlayers.get(path);
            if (!audioPlayer.isPlayer()) {
                audioPlayer.startPalyer(path);
            }
        }
    }

    /**
     * Paths without a player are ignored, as in onPause, stop and release.
     */
    public void onResume(String path) {
        if (mPlayers.containsKey(path)) {
            AudioPlayer player = mPlayers.get(path);
            player.resume();
        }
    }

    public void onResume() {
        if (mPlayers == null || mPlayers.size() <= 0) {
            return;
        }
        for (Map.Entry<String, AudioPlayer> entry : mPlayers.entrySet()) {
            onResume(entry.getKey());
        }
    }

    public void onPause() {
        if (mPlayers == null || mPlayers.size() <= 0) {
            return;
        }
        for (Map.Entry<String, AudioPlayer> entry : mPlayers.entrySet()) {
            onPause(entry.getKey());
        }
    }

    public void onPause(String path) {
        if (mPlayers.containsKey(path)) {
            AudioPlayer player = mPlayers.get(path);
            player.pause();
        }
    }

    public void stop(String path) {
        if (mPlayers.containsKey(path)) {
            AudioPlayer player = mPlayers.get(path);
            player.stop();
        }
    }

    public void release(String path) {
        if (mPlayers.containsKey(path)) {
            AudioPlayer audioPlayer = mPlayers.get(path);
            // The player is removed from the map before it is released, so the map never holds a
            // released player.
            mPlayers.remove(path);
            audioPlayer.release();
        }
    }

    public void release() {
        if (mPlayers == null || mPlayers.size() <= 0) {
            return;
        }
        for (Map.Entry<String, AudioPlayer> entry : mPlayers.entrySet()) {
            AudioPlayer audioPlayer = entry.getValue();
            audioPlayer.release();
        }
        // Clears the map after every player has been released, so the next start for any path
        // builds a fresh player.
        mPlayers.clear();
    }

}
