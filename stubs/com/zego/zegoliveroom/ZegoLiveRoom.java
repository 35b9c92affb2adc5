// Stand-in for Zego LiveRoom (com.zego.zegoliveroom, not served by any registry): the live audio
// engine, without network or audio devices. It keeps the state the calls set up (SDK initialised,
// room logged in, mic and camera switches, the stream being published, the streams being played)
// and answers on the main thread the way the engine would: init and login completions, publish
// and play state updates (0 = ok, ZegoError.NOT_LOGIN before a login), one quality report after
// each start, and room stream updates between engines of this process that share a room. No
// audio is captured, so the capture sound level is 0.
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.error.ZegoError;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {

    private static final int STREAM_ADDED = 2001;
    private static final int STREAM_DELETED = 2002;

    private static volatile boolean testEnv;
    private static volatile int audioDeviceMode;
    private static volatile int businessType;
    private static volatile String userID = "";
    private static volatile String userName = "";
    private static final List<String> CONFIGS = Collections.synchronizedList(new ArrayList<String>());

    /** Streams published in this process, by room, then stream id. Guards ROOM_MEMBERS too. */
    private static final Map<String, Map<String, ZegoLiveRoom>> ROOMS = new HashMap<>();
    /** Engines of this process logged in, by room. */
    private static final Map<String, Set<ZegoLiveRoom>> ROOM_MEMBERS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean initialized;
    private String roomID;
    private int role;
    private volatile String publishingStreamID;
    private final Set<String> playingStreams = new LinkedHashSet<>();
    private boolean previewing;
    private Object previewView;

    private volatile boolean micEnabled = true;
    private boolean cameraEnabled = true;
    private boolean aecEnabled;
    private boolean aecWhenHeadset;
    private int trafficControlProperty;
    private boolean trafficControlEnabled;
    private int latencyMode;
    private volatile int audioBitrate = 48000;
    private int audioChannelCount = 1;
    private ZegoAvConfig avConfig;

    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoAudioPrepCallback2 audioPrepCallback;

    public ZegoLiveRoom() {
    }

    /**
     * Only stored: no server is contacted in this stub, whichever environment is chosen, while the
     * Zego engine uses this switch to pick its test servers.
     */
    public static void setTestEnv(boolean enable) {
        testEnv = enable;
    }

    /** Engine config text, e.g. "key=value"; kept in order of arrival. */
    public static void setConfig(String config) {
        if (config != null) {
            CONFIGS.add(config);
        }
    }

    /** The config texts set so far, oldest first. */
    public static List<String> getConfigs() {
        synchronized (CONFIGS) {
            return new ArrayList<>(CONFIGS);
        }
    }

    public static void setAudioDeviceMode(int mode) {
        audioDeviceMode = mode;
    }

    public static void setBusinessType(int type) {
        businessType = type;
    }

    public static boolean setUser(String id, String name) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        userID = id;
        userName = name != null ? name : id;
        return true;
    }

    /**
     * appID and appSignature are ignored and the callback always hears ZegoError.OK, unlike the
     * Zego engine, which checks them with its servers and can report a failure.
     */
    public synchronized boolean initSDK(long appID, byte[] appSignature, final IZegoInitSDKCompletionCallback callback) {
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitSDK(ZegoError.OK);
                }
            }
        });
        return true;
    }

    public synchronized boolean unInitSDK() {
        leaveRoom();
        initialized = false;
        return true;
    }

    /** Logs in to roomID (leaving any other room); the callback gets the room's streams. */
    public synchronized boolean loginRoom(String roomID, String roomName, int role,
                                          final IZegoLoginCompletionCallback callback) {
        if (!initialized || roomID == null || roomID.isEmpty()) {
            return false;
        }
        if (this.roomID != null && !this.roomID.equals(roomID)) {
            leaveRoom();
        }
        this.roomID = roomID;
        this.role = role;
        joinRoom(roomID, this);
        final ZegoStreamInfo[] streams = roomStreams(roomID, this);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(ZegoError.OK, streams);
                }
            }
        });
        return true;
    }

    /**
     * This setter and the ones after it, down to enableCamera, only store their value. In the Zego
     * engine these settings change capture, encoding and traffic control; here only micEnabled and
     * audioBitrate have an effect, through the audio kbps shown in quality reports.
     */
    public synchronized boolean setAVConfig(ZegoAvConfig config) {
        avConfig = config;
        return config != null;
    }

    public synchronized void setLatencyMode(int mode) {
        latencyMode = mode;
    }

    public synchronized boolean setAudioBitrate(int bitrate) {
        if (bitrate <= 0) {
            return false;
        }
        audioBitrate = bitrate;
        return true;
    }

    public synchronized void setAudioChannelCount(int count) {
        audioChannelCount = count;
    }

    public synchronized void enableAEC(boolean enable) {
        aecEnabled = enable;
    }

    public synchronized void enableAECWhenHeadsetDetected(boolean enable) {
        aecWhenHeadset = enable;
    }

    public synchronized void enableTrafficControl(int properties, boolean enable) {
        trafficControlProperty = properties;
        trafficControlEnabled = enable;
    }

    public synchronized boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public synchronized boolean enableCamera(boolean enable) {
        cameraEnabled = enable;
        return true;
    }

    /**
     * The view is only kept; nothing is drawn into it, whereas the Zego engine renders the camera
     * preview there.
     */
    public synchronized boolean setPreviewView(Object view) {
        previewView = view;
        return true;
    }

    public synchronized boolean stopPreview() {
        previewing = false;
        return true;
    }

    /**
     * Publishes streamID in the room logged in to. Before a login the publisher callback hears
     * ZegoError.NOT_LOGIN.
     */
    public synchronized boolean startPublishing(final String streamID, String title, int flag) {
        if (roomID == null || streamID == null || streamID.isEmpty()) {
            final String id = streamID;
            post(new Runnable() {
                @Override
                public void run() {
                    IZegoLivePublisherCallback cb = publisherCallback;
                    if (cb != null) {
                        cb.onPublishStateUpdate(ZegoError.NOT_LOGIN, id, new HashMap<String, Object>());
                    }
                }
            });
            return false;
        }
        if (publishingStreamID != null && !publishingStreamID.equals(streamID)) {
            stopPublishing();
        }
        publishingStreamID = streamID;
        final HashMap<String, Object> info = new HashMap<>();
        info.put("streamID", streamID);
        info.put("title", title);
        final ZegoPublishStreamQuality quality = new ZegoPublishStreamQuality();
        // akbps is the set bitrate divided by 1000 (the default 48000 gives 48.0), or 0.0 with the
        // mic off; the Zego engine reports a measured rate instead.
        quality.akbps = micEnabled ? audioBitrate / 1000.0 : 0.0;
        quality.quality = 0;
        post(new Runnable() {
            @Override
            public void run() {
                IZegoLivePublisherCallback cb = publisherCallback;
                if (cb != null) {
                    cb.onPublishStateUpdate(ZegoError.OK, streamID, info);
                    cb.onPublishQualityUpdate(streamID, quality);
                }
            }
        });
        // Others in the room hear of the stream after its publisher does.
        publishToRoom(roomID, streamID, this);
        return true;
    }

    public synchronized boolean stopPublishing() {
        String streamID = publishingStreamID;
        publishingStreamID = null;
        if (streamID != null && roomID != null) {
            unpublishFromRoom(roomID, streamID, this);
        }
        return true;
    }

    /**
     * Plays streamID (view: where video would show). Before a login the player callback hears
     * ZegoError.NOT_LOGIN.
     */
    public synchronized boolean startPlayingStream(final String streamID, Object view) {
        if (streamID == null || streamID.isEmpty()) {
            return false;
        }
        final int state = roomID != null ? ZegoError.OK : ZegoError.NOT_LOGIN;
        if (state == ZegoError.OK) {
            playingStreams.add(streamID);
        }
        final ZegoPlayStreamQuality quality = new ZegoPlayStreamQuality();
        ZegoLiveRoom publisher = publisherOf(roomID, streamID);
        // A stream that no engine of this process publishes gives 0.0 here, even though the Zego
        // engine would report the rate it receives from the server.
        quality.akbps = publisher != null ? publisher.currentAudioKbps() : 0.0;
        quality.quality = 0;
        post(new Runnable() {
            @Override
            public void run() {
                IZegoLivePlayerCallback cb = playerCallback;
                if (cb != null) {
                    cb.onPlayStateUpdate(state, streamID);
                    if (state == ZegoError.OK) {
                        cb.onPlayQualityUpdate(streamID, quality);
                    }
                }
            }
        });
        return state == ZegoError.OK;
    }

    public synchronized boolean stopPlayingStream(String streamID) {
        return playingStreams.remove(streamID);
    }

    /** Capture level, 0 to 100. No audio is captured by the stand-in, so it is always silence. */
    public float getCaptureSoundLevel() {
        return 0f;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoAudioPrepCallback2(IZegoAudioPrepCallback2 callback) {
        audioPrepCallback = callback;
    }

    private double currentAudioKbps() {
        return publishingStreamID != null && micEnabled ? audioBitrate / 1000.0 : 0.0;
    }

    private void leaveRoom() {
        stopPublishing();
        playingStreams.clear();
        if (roomID != null) {
            synchronized (ROOMS) {
                Set<ZegoLiveRoom> members = ROOM_MEMBERS.get(roomID);
                if (members != null) {
                    members.remove(this);
                    if (members.isEmpty()) {
                        ROOM_MEMBERS.remove(roomID);
                    }
                }
            }
        }
        roomID = null;
    }

    private static void joinRoom(String room, ZegoLiveRoom engine) {
        synchronized (ROOMS) {
            Set<ZegoLiveRoom> members = ROOM_MEMBERS.get(room);
            if (members == null) {
                members = new LinkedHashSet<>();
                ROOM_MEMBERS.put(room, members);
            }
            members.add(engine);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void onRoomStreamsChanged(final int type, final String streamID, final String room) {
        post(new Runnable() {
            @Override
            public void run() {
                IZegoRoomCallback cb = roomCallback;
                if (cb != null) {
                    ZegoStreamInfo info = new ZegoStreamInfo();
                    info.streamID = streamID;
                    cb.onStreamUpdated(type, new ZegoStreamInfo[]{info}, room);
                }
            }
        });
    }

    private static ZegoStreamInfo[] roomStreams(String room, ZegoLiveRoom self) {
        List<ZegoStreamInfo> list = new ArrayList<>();
        synchronized (ROOMS) {
            Map<String, ZegoLiveRoom> streams = ROOMS.get(room);
            if (streams != null) {
                for (Map.Entry<String, ZegoLiveRoom> entry : streams.entrySet()) {
                    if (entry.getValue() != self) {
                        ZegoStreamInfo info = new ZegoStreamInfo();
                        info.streamID = entry.getKey();
                        list.add(info);
                    }
                }
            }
        }
        return list.toArray(new ZegoStreamInfo[0]);
    }

    private static ZegoLiveRoom publisherOf(String room, String streamID) {
        if (room == null) {
            return null;
        }
        synchronized (ROOMS) {
            Map<String, ZegoLiveRoom> streams = ROOMS.get(room);
            return streams != null ? streams.get(streamID) : null;
        }
    }

    private static void publishToRoom(String room, String streamID, ZegoLiveRoom publisher) {
        List<ZegoLiveRoom> others;
        synchronized (ROOMS) {
            Map<String, ZegoLiveRoom> streams = ROOMS.get(room);
            if (streams == null) {
                streams = new LinkedHashMap<>();
                ROOMS.put(room, streams);
            }
            streams.put(streamID, publisher);
            others = membersOf(room, publisher);
        }
        for (ZegoLiveRoom other : others) {
            other.onRoomStreamsChanged(STREAM_ADDED, streamID, room);
        }
    }

    private static void unpublishFromRoom(String room, String streamID, ZegoLiveRoom publisher) {
        List<ZegoLiveRoom> others;
        synchronized (ROOMS) {
            Map<String, ZegoLiveRoom> streams = ROOMS.get(room);
            if (streams == null || streams.get(streamID) != publisher) {
                return;
            }
            streams.remove(streamID);
            if (streams.isEmpty()) {
                ROOMS.remove(room);
            }
            others = membersOf(room, publisher);
        }
        for (ZegoLiveRoom other : others) {
            other.onRoomStreamsChanged(STREAM_DELETED, streamID, room);
        }
    }

    /** Engines other than self logged in to room; the caller holds the ROOMS lock. */
    private static List<ZegoLiveRoom> membersOf(String room, ZegoLiveRoom self) {
        List<ZegoLiveRoom> members = new ArrayList<>();
        Set<ZegoLiveRoom> joined = ROOM_MEMBERS.get(room);
        if (joined != null) {
            for (ZegoLiveRoom engine : joined) {
                if (engine != self) {
                    members.add(engine);
                }
            }
        }
        return members;
    }
}
