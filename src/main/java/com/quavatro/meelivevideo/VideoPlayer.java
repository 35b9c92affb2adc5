/*
 * Each player owns one remote stream. setStreamUrl derives the stream id and room, and start logs
 * in to that room as audience, then plays the stream once login succeeds. The engine's one player
 * callback is a static Dispatcher. It finds the player in PLAYERS by stream id and passes the
 * state code to onPlayState, which reports 604 or 110. setStreamUrl must come before start, and
 * release takes the player out of PLAYERS.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.ZegoSaber;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one remote audio stream (a linked user's seat) through the shared Zego engine. The stream
 * url names the stream and room like VideoManager's push url. Events: 604 when the stream plays,
 * 110 when playing fails.
 */
public class VideoPlayer {
    public static final int EVENT_PLAY_OPEN = 604;
    public static final int EVENT_PLAY_FAILED = 110;
    private static final int ROLE_AUDIENCE = 2;

    /** The engine has one player callback; it is shared by all players, keyed by stream id. */
    private static final Map<String, VideoPlayer> PLAYERS = new HashMap<>();
    /**
     * Set once, so the Dispatcher is installed a single time for all players; it is only ever
     * assigned true.
     */
    private static boolean callbackSet;

    private int audioSid = -1;
    private String streamUrl;
    private String streamId;
    private String roomId;
    private boolean playing;
    private float volume = 1f;
    private VideoEvent.EventListener eventListener;

    public VideoPlayer(Context context) {
        this(context, 0, 0L);
    }

    /**
     * slot: the seat the stream belongs to (0 for the room's own stream).
     */
    public VideoPlayer(Context context, int slot, long mode) {
    }

    private static ZegoLiveRoom liveRoom() {
        return ZegoSaber.getInstance().getZegoLiveRoom();
    }

    public void setAudioSID(int sid) {
        this.audioSid = sid;
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        this.eventListener = listener;
    }

    public void setStreamUrl(String url, boolean autoStart) {
        this.streamUrl = url;
        // A null url is parsed as an empty string. streamId can then fall back to the null url
        // itself, which is why the room lookup below checks for null.
        Uri uri = Uri.parse(url == null ? "" : url);
        String stream = uri.getLastPathSegment();
        streamId = TextUtils.isEmpty(stream) ? url : stream;
        String room = uri.isHierarchical() ? uri.getQueryParameter("roomid") : null;
        // Without a roomid parameter, the room is the stream id's part before the first dash:
        // "live/123-abc" gives stream "123-abc" and room "123". A dash at index 0 or no dash makes
        // the room the whole id.
        if (TextUtils.isEmpty(room) && streamId != null) {
            int dash = streamId.indexOf('-');
            room = dash > 0 ? streamId.substring(0, dash) : streamId;
        }
        roomId = room;
        if (autoStart) {
            start();
        }
    }

    public String getStreamURL() {
        return streamUrl;
    }

    public void start() {
        if (TextUtils.isEmpty(streamId) || playing) {
            return;
        }
        playing = true;
        final ZegoLiveRoom liveRoom = liveRoom();
        // PLAYERS is read from the engine's callback in Dispatcher, so every access holds its
        // lock.
        synchronized (PLAYERS) {
            // A later player with the same stream id replaces the earlier one here, so only the
            // latest receives that stream's events.
            PLAYERS.put(streamId, this);
            if (!callbackSet) {
                callbackSet = true;
                liveRoom.setZegoLivePlayerCallback(new Dispatcher());
            }
        }
        // Captured so that the login callback can ignore its result if the player was stopped or
        // switched to another stream meanwhile.
        final String stream = streamId;
        ZegoSaber.getInstance().initSDK();
        ZegoLiveRoom.setUser(SDKToolkit.getUID(), SDKToolkit.getUID());
        liveRoom.loginRoom(roomId, roomId, ROLE_AUDIENCE, (errorCode, streams) -> {
            if (playing && stream.equals(streamId)) {
                // A failed login is reported through onPlayState as a play failure (110) and
                // clears playing.
                if (errorCode != 0) {
                    onPlayState(errorCode);
                } else {
                    liveRoom.startPlayingStream(stream, null);
                }
            }
        });
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        // The PLAYERS entry stays; only release removes it.
        liveRoom().stopPlayingStream(streamId);
    }

    public void release() {
        stop();
        synchronized (PLAYERS) {
            // Removes the entry only if it still points to this player, so releasing an older
            // player does not unregister a newer one on the same stream.
            if (streamId != null && PLAYERS.get(streamId) == this) {
                PLAYERS.remove(streamId);
            }
        }
        eventListener = null;
    }

    /**
     * Plays another stream (the seat's new url) in place of the current one.
     */
    public void switchUrl(String url, int slot, long mode, int sid) {
        // Read before release, since release clears both playing and the listener; the new url
        // starts only if the old one was playing.
        boolean wasPlaying = playing;
        VideoEvent.EventListener listener = eventListener;
        release();
        eventListener = listener;
        audioSid = sid;
        setStreamUrl(url, wasPlaying);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Playback volume 0 to 1.
     */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    /**
     * Voice level of the stream, 0 to 100 (no level is known without audio: 0).
     */
    public int getVoicePower() {
        return 0;
    }

    private void onPlayState(int stateCode) {
        VideoEvent.EventListener listener = eventListener;
        if (stateCode != 0) {
            // Any nonzero code clears playing, so start can be called again.
            playing = false;
        }
        if (listener != null) {
            listener.onVideoEvent(stateCode == 0 ? EVENT_PLAY_OPEN : EVENT_PLAY_FAILED);
        }
    }

    private static final class Dispatcher implements IZegoLivePlayerCallback {
        @Override
        public void onPlayStateUpdate(int stateCode, String streamID) {
            VideoPlayer player;
            synchronized (PLAYERS) {
                // The player is looked up under the lock, but onPlayState runs outside it.
                player = PLAYERS.get(streamID);
            }
            if (player != null) {
                player.onPlayState(stateCode);
            }
        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
        }

        @Override
        public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
        }

        @Override
        public void onVideoSizeChangedTo(String streamID, int width, int height) {
        }
    }
}
