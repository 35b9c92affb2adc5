/*
 * Process-wide holder of the current audio room. It owns the room's ClubLinkManager, which init
 * creates or reuses by room id and release tears down. It also keeps room-scoped state: the public
 * message cache, link models, red packet LiveData, the room token, remembered audio levels and
 * music pause bookkeeping. Most getters and commands go through the link manager and fall back to
 * a default (empty string, -1, 0, null, false, or true for the detached checks) when there is
 * none. release resets everything in one pass and must run on the main thread, because it calls
 * LiveData.setValue.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.app.Activity;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.link.LinkSender;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.playlist.controller.PlaylistController;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.room.RoomManagerStore;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.redpacket.msg.RedPacketCountEvent;
import com.quavatro.cyvozo.business.room.redpacket.msg.RedPacketStateEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import java.util.LinkedList;
import java.util.List;

public class ClubManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ClubManager instance;
    /**
     * 新老房间逻辑，判断是否是新的房间
     */
    private boolean newRoom = false;
    /**
     * Keyed by LiveLinkModel.getKey(). setLinkModels replaces it wholesale and release empties it.
     */
    private SparseArray<LiveLinkModel> linkModels = new SparseArray<>();
    /**
     * Flipped by toggleFlag and reset to false by release.
     */
    private boolean toggleFlag = false;
    /**
     * Chat cache of the current room, capped in addMessage. It is not synchronized, and
     * getMessages hands out this same list.
     */
    private final List<PublicMessage> messages = new LinkedList<>();
    /**
     * The setters store the remembered levels even when no link manager exists. release does not
     * reset them, so they carry over into the next room.
     */
    private float linkVolume = 0.8f;
    private int voiceGain = 125;
    private int musicGain = 80;
    private MutableLiveData<RedPacketCountEvent> redPacketCountData = new MutableLiveData<>();
    private MutableLiveData<RedPacketStateEvent> redPacketStateData = new MutableLiveData<>();
    private MutableLiveData<Boolean> clubResetData = new MutableLiveData<>();
    private ClubLiveDataHolder liveDataHolder = ClubLiveDataHolder.getInstance();
    private String currentRoomToken = "";
    /**
     * null outside a room. It is the only route to the room's connection, so every forwarder
     * checks it.
     */
    private ClubLinkManager linkManager = null;
    private volatile boolean floatingAtEdge = false;
    /**
     * The music file now playing or paused (null when none), and whether pauseRoomAudio paused
     * it, so that resumeRoomAudio resumes only what it paused.
     */
    private String musicPath;
    private boolean musicPlaying = false;
    private boolean musicHeld = false;

    private ClubManager() {
    }

    public static ClubManager getInstance() {
        if (instance == null) {
            synchronized (ClubManager.class) {
                if (instance == null) {
                    instance = new ClubManager();
                }
            }
        }

        return instance;
    }

    /**
     * Requires a non-null liveModel with an id. If the current manager's model has the same id,
     * that manager is reused and attached with newRoom false. For another id the old manager is
     * detached, stopped and replaced. With no manager, or one whose model is still null, any old
     * one also has its keep-alive cancelled before a fresh one is made. Example: init for "A"
     * twice keeps one manager, and a later init for "B" builds a second.
     */
    public ClubLinkManager init(Activity activity, LiveModel liveModel) {
        AppLogger.trace("ClubManagerInstance-init");
        if (linkManager != null && linkManager.getLiveModel() != null) {
            if (!linkManager.getLiveModel().id.equals(liveModel.id)) {//切换了房间，之前的房间资源需要释放
                linkManager.detachView();
                linkManager.stop();
                linkManager = new ClubLinkManager();
                newRoom = true;
            } else {
                newRoom = false;//同一房间，继续使用之前的实例
            }
        } else {
            if (linkManager != null) {
                linkManager.cancelAskKeepAlive();
                linkManager.detachView();
                linkManager.stop();
            }
            linkManager = new ClubLinkManager();
            newRoom = true;
        }
        // newRoom is passed to attach, so the manager knows whether it was just created.
        linkManager.attach(activity, newRoom);
        linkManager.start(liveModel);
        setCurrentRoomToken(liveModel.roomToken);
        return linkManager;
    }

    /**
     * 检测是否是切换到新的房间了
     */
    public void checkRoomChanged(LiveModel liveModel) {
        // Releases everything only when a room is known and its id differs. With no manager or no
        // model it does nothing.
        if (linkManager == null) {
            return;
        }
        if (linkManager.getLiveModel() == null) {
            return;
        }
        if (!linkManager.getLiveModel().id.equals(liveModel.id)) {//切换了房间，之前的房间资源需要释放
            release();
        }
    }

    public void release() {
        RoomMsgTimerManager.getInstance().release();
        PlaylistController.getInstance().unregister();
        PlaylistManager.getInstance().stop();
        clearLinkModels();
        setToggleFlag(false);
        clearMessages();
        if (UserManager.getInstance().getUser() != null) {
            UserManager.getInstance().getUser().vipLevel = 0;
        }
        // Does nothing without a link manager, so the room-level clean-up and the SDK release are
        // skipped then, while the rest of this method still runs.
        releaseRoomResources();
        RoomPkManager.getInstance().clearRankModel();
        // setValue notifies observers synchronously and must be called on the main thread.
        clubResetData.setValue(true);
        // Observers receive null on both red packet streams.
        redPacketCountData.setValue(null);
        redPacketStateData.setValue(null);
        liveDataHolder.clear();
        clearCurrentRoomToken();
        // Music bookkeeping is reset so that a later resumeRoomAudio resumes nothing.
        musicPath = null;
        musicPlaying = false;
        musicHeld = false;
    }

    public void onRedPacketCount(RedPacketCountEvent event) {
        liveDataHolder.postEvent(event.getLiveId(), event.getPacketId(), event.getPortrait(), event.getOpenTime(), event.getCount());
    }

    public void onRedPacketState(RedPacketStateEvent event) {
        // A mineState of 1 becomes true; any other value becomes false.
        liveDataHolder.updateEvent(event.getLiveId(), event.getPacketId(), event.getMineState() == 1, event.getMineIndex());
    }

    public void clearLiveData() {
        liveDataHolder.clear();
    }

    /**
     * 清理房间相关的资源
     */
    private void releaseRoomResources() {
        if (linkManager == null) {
            return;
        }
        // Room caches, chat permission and the own link state (set to 0) are reset before the link
        // manager stops.
        RoomManager.ins().clearRunData();
        RoomMessageSender.releaseRoom();
        RoomManagerHolder.getRoomManager().setChatForbidden(false);
        AudioClubState.getInstance().setState(0);

        if (linkManager != null) {
            AppLogger.log("ClubManagerInstance", "close cancelSendAskKeepAlive");
            linkManager.cancelAskKeepAlive();
            linkManager.detachView();
            linkManager.stop();
            linkManager = null;
        }
        // The SDK is released only after the link manager has stopped.
        ZegoKeeper.releaseZegoSDK();
        AppLogger.log("devuser mVideoManager ZegoKeeper.releaseZegoSDK(); 3");
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * The app came to the foreground (onStart) or went to the background (onStop).
     */
    public void setAppForeground(boolean foreground) {
        if (foreground) {
            onStart();
        } else {
            onStop();
        }
    }

    /**
     * Returns an empty string when there is no manager or no model yet.
     */
    public String getRoomId() {
        if (linkManager == null) {
            return "";
        }
        if (linkManager.getLiveModel() == null) {
            return "";
        }
        return linkManager.getLiveModel().id;
    }

    /**
     * The live id of the current room, "" without one (the same as getRoomId).
     */
    public String getLiveId() {
        return getRoomId();
    }

    public String getShowId() {
        if (linkManager == null) {
            return "";
        }
        if (linkManager.getLiveModel() == null) {
            return "";
        }
        // show_id is turned into text with String.valueOf.
        return String.valueOf(linkManager.getLiveModel().show_id);
    }

    public String getCurrentRoomToken() {
        return currentRoomToken;
    }

    private void clearCurrentRoomToken() {
        this.currentRoomToken = "";
        AppLogger.trace("ClubManagerInstance", "cleanCurrentRoomToken");
    }

    public void setCurrentRoomToken(String roomToken) {
        this.currentRoomToken = roomToken;
        AppLogger.trace("ClubManagerInstance", "setCurrentRoomToken-roomToken=" + roomToken);
    }


    public void setLinkModels(SparseArray<LiveLinkModel> linkModels) {
        // Stores the given array itself. Pass a non-null one: clearLinkModels calls clear on it,
        // while hasLinkModels and containsLinkModel accept null.
        this.linkModels = linkModels;
    }


    public void clearLinkModels() {
        linkModels.clear();
    }

    public boolean canJoinLink() {
        if (linkManager == null) {
            return false;
        }
        return linkManager.canJoinLink();
    }

    public boolean hasLinkModels() {
        return linkModels != null && linkModels.size() > 0;
    }


    public boolean containsLinkModel(LiveLinkModel linkModel) {
        // Checks only that the key from linkModel.getKey() is present; the stored value is not
        // compared.
        return linkModels != null && linkModels.size() > 0 && linkModels.indexOfKey(linkModel.getKey()) >= 0;
    }


    /**
     * Keeps only messages for the current room that are not the user's own chat. A message without
     * a liveId, or any message while outside a room, is dropped.
     */
    public void addMessage(PublicMessage msg) {
        if (msg != null && msg.liveId != null) {
            if (msg.liveId.equals(this.getRoomId())) {
                if (!this.isSelfMessage(msg)) {
                    try {
                        int size = this.messages.size();
                        // 达到6000条时只保留最新的3000条
                        if (size >= 6000) {
                            // Example: at 6000 messages, subList(0, 3000) is removed, leaving the
                            // newest 3000, and the add below makes 3001.
                            this.messages.subList(0, size - 3000).clear();
                        }
                        this.messages.add(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void removeMessage(int index) {
        // Indexes outside the list are ignored.
        if (index >= 0 && index < messages.size()) {
            messages.remove(index);
        }
    }

    public boolean isSelfMessage(PublicMessage msg) {
        // A message counts as the user's own only when it is not local, has type 1 and comes from
        // the current user id. addMessage keeps such messages out of the cache.
        return !msg.isLocalMessage && msg.type == 1 && msg.fromUser != null && UserManager.getInstance().getUserId() == msg.fromUser.id;
    }

    private void clearMessages() {
        this.messages.clear();
    }

    public List<PublicMessage> getMessages() {
        // Returns the list itself, not a copy, so callers see later additions and removals.
        return messages;
    }

    public boolean isToggleFlag() {
        return toggleFlag;
    }

    public void setToggleFlag(boolean toggleFlag) {
        this.toggleFlag = toggleFlag;
    }

    public void toggleFlag() {
        this.toggleFlag = !this.toggleFlag;
    }

    public void clearSession() {
        // Keeps the link manager and the room; it only stops the keep-alive and empties the chat
        // cache.
        cancelKeepAlive();
        clearMessages();
    }

    private void cancelKeepAlive() {
        if (linkManager != null) {
            AppLogger.log("ClubManagerInstance", "cancelSendAskKeepAlive");
            linkManager.cancelAskKeepAlive();
        }
    }

    public LinkSender getLinkSender() {
        if (linkManager == null) {
            return null;
        }
        return linkManager.getLinkSender();
    }

    public void setRoomBg(RoomBgInfo roomBgInfo) {
        if (linkManager != null) {
            linkManager.setRoomBg(roomBgInfo);
        }
    }

    public LiveModel getLiveModel() {
        if (linkManager == null) {
            return null;
        }
        // Reads the manager's field directly; setLiveModel writes the same field.
        return linkManager.liveModel;
    }

    public int getSlotByUser(int uid) {
        if (linkManager == null) {
            return -1;
        }
        return linkManager.getSlotByUser(uid);
    }

    public int getDisSlotByUser(int uid) {
        if (linkManager == null) {
            return -1;
        }
        return linkManager.getDisSlotByUser(uid);
    }


    public long getClubId() {
        if (linkManager == null) {
            return 0;
        }
        return linkManager.getClubId();
    }

    /**
     * A room is set up and its live model is known (init ran, release has not).
     */
    public boolean isInRoom() {
        return linkManager != null && linkManager.getLiveModel() != null;
    }

    /**
     * A room is being set up: init ran but the live model is not there yet.
     */
    public boolean isEnteringRoom() {
        return linkManager != null && linkManager.getLiveModel() == null;
    }

    /**
     * The floating room bubble (FloatingView) reports whether it sits at the screen edge.
     */
    public void setFloatingState(boolean atEdge) {
        this.floatingAtEdge = atEdge;
    }

    /**
     * The own link state in the room (AudioClubState): 0 none, 1 applied for a seat, 2 on a mic.
     */
    public int getMicStatus() {
        return AudioClubState.getInstance().getState();
    }

    /**
     * 1 when the user manages the current room (host or admin), 0 when not, -1 outside a room.
     * The own role comes from the room permission (AudioClubRole), another user's from the
     * room's manager list.
     */
    public int getUserRole(int uid) {
        if (!isInRoom()) {
            return -1;
        }
        if (uid == UserManager.getInstance().getUid()) {
            return AudioClubRole.isManager() ? 1 : 0;
        }
        return RoomManagerStore.Companion.getInstance().isManager(uid) ? 1 : 0;
    }

    /**
     * A PK punishment shows on the punished users' seats (AudioLinkInfo.punish_type/punish_url),
     * so the room's link state is fetched again.
     */
    public void onPkPunished() {
        requestLinkState();
    }

    /**
     * Whether the user welcomes a newcomer from the newcomer's entry line: a user on a seat or the
     * room's owner.
     */
    public boolean isWelcomeEnabled() {
        return isSelfLinked() || RoomManager.isCreator();
    }

    public boolean isSelfLinked() {
        if (linkManager == null) {
            return false;
        }
        return linkManager.isSelfLinked();
    }

    public List<AudioLinkInfo> getLinkInfoList() {
        if (linkManager == null) {
            return null;
        }
        return linkManager.getLinkInfoList();
    }

    public void checkSeatPermission(int uid, AudioClubCallbacks.VerifyCallback callback) {
        if (linkManager != null) {
            linkManager.checkSeatPermission(uid, callback);
        }
    }

    public void showCurrentRoomMode() {
        if (linkManager != null) {
            // Shows the switch for the current mode, or mode 0 when no model is known.
            linkManager.showRoomModeSwitch(getRoomMode());
        }
    }

    public void setLiveModel(LiveModel liveModel) {
        if (linkManager == null) {
            return;
        }
        linkManager.liveModel = liveModel;
    }

    public int getRoomMode() {
        if (linkManager != null && linkManager.getLiveModel() != null) {
            return linkManager.getLiveModel().roomMode;
        }
        return 0;
    }

    public void submitGameProperties(String liveId, List<RoomGameProperty> properties, String shareText) {
        if (linkManager != null) {
            linkManager.submitGameProperties(liveId, properties, shareText);
        }
    }

    public void pushGameProperties(String liveId, String shareText, List<RoomGameProperty> properties) {
        if (linkManager != null) {
            linkManager.pushGameProperties(liveId, shareText, properties);
        }
    }


    public void requestLinkState() {

        if (linkManager != null) {
            linkManager.requestLinkState();
        }
    }

    public void setLinkVoiceGain(int voiceGain) {
        this.voiceGain = voiceGain;
        if (linkManager != null) {
            linkManager.setLinkVoiceGain(voiceGain);
        }
    }

    public void setLinkMusicTone(int tone) {
        if (linkManager != null) {
            linkManager.setLinkMusicTone(tone);
        }
    }

    public void setLinkVoiceEnvironment(int environment) {
        if (linkManager != null) {
            linkManager.setLinkVoiceEnvironment(environment);
        }
    }

    public void setLinkMusicGain(int musicGain) {
        this.musicGain = musicGain;
        if (linkManager != null) {
            linkManager.setLinkMusicGain(musicGain);
        }
    }

    public void playLinkMusic(String path) {
        if (linkManager != null) {
            linkManager.playLinkMusic(path);
        }
    }

    public void setLinkAudioEffect(String params) {
        if (linkManager != null) {
            linkManager.setLinkAudioEffect(params);
        }
    }

    public void startLinkForeground() {
        if (linkManager != null) {
            linkManager.startLinkForeground();
        }
    }

    public void stopLinkForeground() {
        if (linkManager != null) {
            linkManager.stopLinkForeground();
        }
    }


    public void setLinkVolume(float volume) {
        // Stored and applied. applyLinkVolume below applies without storing, so a temporary level
        // leaves getLinkVolume unchanged. Example: setLinkVolume(0.5f), then
        // applyLinkVolume(0.1f), and getLinkVolume() still returns 0.5.
        this.linkVolume = volume;
        if (linkManager != null) {
            linkManager.setLinkVolume(volume);
        }
    }

    public void applyLinkVolume(float volume) {
        if (linkManager != null) {
            linkManager.setLinkVolume(volume);
        }
    }

    public void setLinkMuted(boolean muted) {
        if (linkManager != null) {
            linkManager.setLinkMuted(muted);
        }
    }

    public float getLinkVolume() {
        return linkVolume;
    }

    public boolean isDetached() {
        if (linkManager != null) {
            return linkManager.isDetached();
        }
        // Without a manager the room counts as detached.
        return true;
    }

    public boolean isLinkStateNull() {
        if (linkManager != null) {
            return linkManager.isLinkStateNull();
        }
        // Without a manager the link state counts as null.
        return true;
    }

    /**
     * Music of the room playlist, played into the own stream by AudioLinkService. The link calls
     * below reach AudioSendController through AudioLinkSender: playLinkMusic plays a file,
     * the link manager's resumeLinkMusic resumes it, a paused link pauses the music and resuming the
     * link stops it, setLinkMusicGain sets the music gain (0..100).
     */
    public void playMusic(String path) {
        // Records the file and marks it playing before starting it, and drops any hold left by
        // pauseRoomAudio.
        musicPath = path;
        musicPlaying = true;
        musicHeld = false;
        playLinkMusic(path);
    }

    public void resumeMusic(String path) {
        musicPath = path;
        musicPlaying = true;
        musicHeld = false;
        if (linkManager != null) {
            // Without a manager nothing resumes, although the state above is still recorded.
            linkManager.resumeLinkMusic(path);
        }
    }

    public void pauseMusic() {
        musicPlaying = false;
        musicHeld = false;
        // Pauses by pausing the whole link. The path is kept so the music can be resumed.
        setLinkPaused(true);
    }

    public void stopMusic() {
        musicPath = null;
        musicPlaying = false;
        musicHeld = false;
        // With the path gone, pauseRoomAudio has nothing to hold.
        setLinkPaused(false);
    }

    /**
     * Another sound (a voice clip) plays over the room: the room music, if it is playing, is
     * paused until resumeRoomAudio. The room's playback volume is set apart (applyLinkVolume).
     */
    public void pauseRoomAudio() {
        // Needs both the playing flag and a path, so after stopMusic or pauseMusic nothing is
        // held.
        if (musicPlaying && musicPath != null) {
            pauseMusic();
            // Must come after pauseMusic, which clears musicHeld.
            musicHeld = true;
        }
    }

    /**
     * Resumes the room music only if pauseRoomAudio paused it and nothing changed the music since.
     */
    public void resumeRoomAudio() {
        if (musicHeld) {
            // Example: playMusic("a"), then pauseRoomAudio sets the hold, then resumeRoomAudio
            // resumes "a". A pauseMusic or playMusic in between clears the hold, and nothing
            // resumes.
            musicHeld = false;
            resumeMusic(musicPath);
        }
    }

    public void setMusicVolume(int gain) {
        // Stored as musicGain, so getMusicVolume reflects it: a gain of 50 reads back as 0.5.
        setLinkMusicGain(gain);
    }

    /**
     * The music gain as a fraction: 0.8 for the default gain of 80.
     */
    public float getMusicVolume() {
        return musicGain / 100f;
    }

    public void setLinkPaused(boolean paused) {
        // Does nothing without a manager.
        if (linkManager == null) {
            return;
        }
        linkManager.setLinkPaused(paused);
    }


}
