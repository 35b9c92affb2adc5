package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * The audio room the user is in now, as screens outside the room read it: its LiveModel, the
 * room token that room requests carry, and whether the user holds a mic seat. Both are the room's
 * own, held by {@link ClubManager} while the room is entered; without a room every id reads "".
 */
public class ClubManagerInstance {

    private static volatile ClubManagerInstance instance;

    private ClubManagerInstance() {
    }

    public static ClubManagerInstance getInstance() {
        if (instance == null) {
            synchronized (ClubManagerInstance.class) {
                if (instance == null) {
                    instance = new ClubManagerInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Entering a room also takes its token; null (leaving) clears both.
     */
    public void setLiveModel(LiveModel liveModel) {
        ClubManager.getInstance().setLiveModel(liveModel);
        setRoomToken(liveModel != null ? liveModel.roomToken : "");
    }

    public LiveModel getLiveModel() {
        return ClubManager.getInstance().getLiveModel();
    }

    public LiveModel getCurrentLive() {
        return getLiveModel();
    }

    public LiveModel currentLive() {
        return getLiveModel();
    }

    /**
     * The room id, "" outside a room.
     */
    public String getCurrentRoomId() {
        LiveModel live = getLiveModel();
        return live == null || live.id == null ? "" : live.id;
    }

    public String getLiveId() {
        return getCurrentRoomId();
    }

    public String getCurrentLiveId() {
        return getCurrentRoomId();
    }

    /**
     * An audio club is addressed by its room id.
     */
    public String getClubId() {
        return getCurrentRoomId();
    }

    /**
     * The room's show number as text, "" outside a room.
     */
    public String getShowId() {
        LiveModel live = getLiveModel();
        return live == null ? "" : String.valueOf(live.show_id);
    }

    public String getCurrentShowId() {
        return getShowId();
    }

    /**
     * Replaced when a password check hands out a new token for the room.
     */
    public void setRoomToken(String roomToken) {
        ClubManager.getInstance().setCurrentRoomToken(roomToken == null ? "" : roomToken);
    }

    public String getRoomToken() {
        String roomToken = ClubManager.getInstance().getCurrentRoomToken();
        return roomToken == null ? "" : roomToken;
    }

    public String getToken() {
        return getRoomToken();
    }

    /**
     * True while the user holds a mic seat in the room, when other audio must not play or record.
     */
    public boolean isMicOccupied() {
        return getLiveModel() != null && AudioClubState.getInstance().isOnMic();
    }

    public boolean isMicActive() {
        return isMicOccupied();
    }
    private volatile float volume = 1.0F;
    private volatile boolean recordingState;

    /** Volume of the room's playback as set by screens that record or play voice (0 = silent). */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Marks that a voice recording outside the room is about to start. */
    public void prepareRecording() {
        recordingState = true;
    }

    /** Ends the recording state and gives the room its full volume back. */
    public void endRecordingState() {
        recordingState = false;
        volume = 1.0F;
    }

    public boolean getRecordingState() {
        return recordingState;
    }

    public void setRecordingState(boolean recordingState) {
        this.recordingState = recordingState;
    }
}
