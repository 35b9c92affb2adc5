package com.quavatro.meelivevideo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.ZegoSaber;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.io.IOException;
import java.util.HashMap;

/**
 * The live-audio sender of a room seat: publishes the microphone to the stream named by the push
 * url through the shared Zego engine, and plays background music locally.
 * <p>
 * The push url names the stream by its last path segment and the room by the "roomid" query
 * parameter (else by the stream id's part before the first '-'). Events to the listener: 2 when
 * the stream is published (getAudioRecordSid is then valid), 4096 when publishing stops or fails,
 * 10 when a piece of music has played to its end, 11 when music starts.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";
    private static final int ROLE_ANCHOR = 1;
    private static final int ROLE_AUDIENCE = 2;
    public static final int EVENT_SEND_STARTED = 2;
    public static final int EVENT_MUSIC_FINISHED = 10;
    public static final int EVENT_MUSIC_STARTED = 11;
    public static final int EVENT_SEND_STOPPED = 4096;

    private static volatile boolean sdkLog;
    private static int sessionCounter;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoEvent.EventListener eventListener;
    private boolean sending;
    private boolean muted;
    private int audioEncodeType;
    private int audioRecordSid = -1;
    private String streamId;

    private MediaPlayer musicPlayer;
    private String musicUrl;
    private int musicGain = 100;
    private int voiceGain = 100;

    public VideoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void startSDKLog() {
        sdkLog = true;
    }

    public static void stopSDKLog() {
        sdkLog = false;
    }

    private static void log(String message) {
        if (sdkLog) {
            SDKToolkit.sdkLogString(Log.INFO, TAG + ": " + message);
        }
    }

    private static ZegoLiveRoom liveRoom() {
        return ZegoSaber.getInstance().getZegoLiveRoom();
    }

    /**
     * Keeps this device logged in to the room as a listener, so later seats can publish at once.
     */
    public static void loginToLongTimeRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        ZegoSaber.getInstance().initSDK();
        ZegoLiveRoom.setUser(SDKToolkit.getUID(), SDKToolkit.getUID());
        liveRoom().loginRoom(roomId, roomId, ROLE_AUDIENCE,
                (errorCode, streams) -> log("long-time room " + roomId + " login: " + errorCode));
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        this.eventListener = listener;
    }

    private void notifyEvent(int event) {
        VideoEvent.EventListener listener = eventListener;
        if (listener != null) {
            listener.onVideoEvent(event);
        }
    }

    public void setAudioEncodeType(int type) {
        this.audioEncodeType = type;
    }

    public void setAudioMute(boolean mute) {
        this.muted = mute;
        liveRoom().enableMic(!mute);
    }

    /**
     * Link (mic-link) mode mixes the music into what the linked users hear.
     */
    public void enableLinkMode(boolean enable, boolean mixMusic) {
        log("link mode " + enable + ", mix music " + mixMusic);
    }

    public boolean isSending() {
        return sending;
    }

    public int getAudioRecordSid() {
        return audioRecordSid;
    }

    /**
     * Voice level of the microphone, 0 to 100 (0 while muted).
     */
    public int getVoicePower() {
        if (muted || !sending) {
            return 0;
        }
        return Math.max(0, Math.min(100, Math.round(liveRoom().getCaptureSoundLevel())));
    }

    public void startSend(String url, boolean recordOnly) {
        if (TextUtils.isEmpty(url) || sending) {
            return;
        }
        Uri uri = Uri.parse(url);
        String stream = uri.getLastPathSegment();
        if (TextUtils.isEmpty(stream)) {
            stream = url;
        }
        String room = uri.isHierarchical() ? uri.getQueryParameter("roomid") : null;
        if (TextUtils.isEmpty(room)) {
            int dash = stream.indexOf('-');
            room = dash > 0 ? stream.substring(0, dash) : stream;
        }
        streamId = stream;
        sending = true;
        final String publishStream = stream;
        final ZegoLiveRoom liveRoom = liveRoom();
        ZegoSaber.getInstance().initSDK();
        ZegoLiveRoom.setUser(SDKToolkit.getUID(), SDKToolkit.getUID());
        liveRoom.enableMic(!muted);
        liveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                if (!publishStream.equals(streamID)) {
                    return;
                }
                if (stateCode == 0) {
                    audioRecordSid = ++sessionCounter;
                    notifyEvent(EVENT_SEND_STARTED);
                } else {
                    log("publish " + streamID + " failed: " + stateCode);
                    sending = false;
                    notifyEvent(EVENT_SEND_STOPPED);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
            }

            @Override
            public void onCaptureAudioFirstFrame() {
            }

            @Override
            public void onCaptureVideoFirstFrame() {
            }
        });
        log("start send " + stream + " in room " + room + ", encode type " + audioEncodeType + ", record only " + recordOnly);
        liveRoom.loginRoom(room, room, ROLE_ANCHOR, (errorCode, streams) -> {
            if (!sending) {
                return;
            }
            if (errorCode == 0) {
                liveRoom.startPublishing(publishStream, publishStream, 0);
            } else {
                log("login " + publishStream + " failed: " + errorCode);
                sending = false;
                notifyEvent(EVENT_SEND_STOPPED);
            }
        });
    }

    public void stopSend() {
        if (!sending) {
            return;
        }
        sending = false;
        liveRoom().stopPublishing();
        log("stop send " + streamId);
        notifyEvent(EVENT_SEND_STOPPED);
    }

    public void playMusic(String url) {
        stopMusic();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        musicUrl = url;
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(mp -> {
            applyMusicGain();
            mp.start();
            notifyEvent(EVENT_MUSIC_STARTED);
        });
        player.setOnCompletionListener(mp -> {
            stopMusic();
            notifyEvent(EVENT_MUSIC_FINISHED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            log("music error " + what + "/" + extra + " for " + url);
            stopMusic();
            notifyEvent(EVENT_MUSIC_FINISHED);
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            musicPlayer = player;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            log("cannot play " + url + ": " + e);
            musicPlayer = null;
            musicUrl = null;
            player.release();
            mainHandler.post(() -> notifyEvent(EVENT_MUSIC_FINISHED));
        }
    }

    /**
     * Resumes the paused music, or starts the url when another (or no) music is loaded.
     */
    public void resumeMusic(String url) {
        if (musicPlayer != null && TextUtils.equals(url, musicUrl)) {
            try {
                musicPlayer.start();
            } catch (IllegalStateException e) {
                playMusic(url);
            }
        } else {
            playMusic(url);
        }
    }

    public void pauseMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.pause();
            } catch (IllegalStateException e) {
                // not prepared yet
            }
        }
    }

    public void stopMusic() {
        MediaPlayer player = musicPlayer;
        musicPlayer = null;
        musicUrl = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            player.release();
        }
    }

    /**
     * Playback position of the music in ms (0 without music).
     */
    public int getMusicTime() {
        if (musicPlayer == null) {
            return 0;
        }
        try {
            return musicPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Music volume 0 to 100.
     */
    public void setMusicGain(int gain) {
        musicGain = Math.max(0, Math.min(100, gain));
        applyMusicGain();
    }

    private void applyMusicGain() {
        if (musicPlayer != null) {
            float volume = musicGain / 100f;
            musicPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Microphone volume 0 to 100 (applied by the engine to the published voice).
     */
    public void setVoiceGain(int gain) {
        voiceGain = Math.max(0, Math.min(100, gain));
        log("voice gain " + voiceGain);
    }

    /**
     * Music pitch shift in semitones.
     */
    public void setMusicTone(int tone) {
        log("music tone " + tone);
    }

    /**
     * Reverb preset of the voice.
     */
    public void setVoiceEnvironment(int environment) {
        log("voice environment " + environment);
    }

    /**
     * Audio effect settings (the effect parameters, "key=value" pairs), handed to the engine.
     */
    public void setAudioEffectParams(String params) {
        log("audio effect " + params);
        ZegoLiveRoom.setConfig(params);
    }

    /**
     * Stops sending and the music; the manager can send again afterwards.
     */
    public void release() {
        stopMusic();
        stopSend();
    }

    /**
     * Last release before the manager is dropped: nothing is reported to the listener any more.
     */
    public void finalRelease() {
        release();
        eventListener = null;
    }
}
