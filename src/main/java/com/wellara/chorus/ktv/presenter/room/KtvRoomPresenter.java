/*
 * Ties a room screen to its live sources. A RoomConnObserver hands each connection message to the
 * main handler, RoomMessageParser turns it into entities, and dispatch routes each kind to the
 * view, the link manager, the music player or the effect queue. User actions arrive as EventBus
 * events on the main thread and become requests through send, which shows failed answers as
 * toasts. The constructor wires all of this up at once and writes the room into RoomManager's
 * shared snapshot, which is updated again whenever a song begins or ends.
 */
package com.wellara.chorus.ktv.presenter.room;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.conn.message.ConnObservable;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.dialog.KtvInformationDialog;
import com.wellara.chorus.ktv.dialog.KtvSelectDialog;
import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.ktv.entity.room.AudienceEntity;
import com.wellara.chorus.ktv.entity.room.EffectPlayEntity;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.NextSongRemindEntity;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.ktv.entity.room.RoomInfoEntity;
import com.wellara.chorus.ktv.entity.room.RoomRemindEntity;
import com.wellara.chorus.ktv.entity.room.SingRemindEntity;
import com.wellara.chorus.ktv.entity.room.SongChangeEntity;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.ktv.event.room.EmptyLinkClickEvent;
import com.wellara.chorus.ktv.event.room.GiveUpSongEvent;
import com.wellara.chorus.ktv.event.room.KickUserEvent;
import com.wellara.chorus.ktv.event.room.LinkPrepareEvent;
import com.wellara.chorus.ktv.event.room.MikeListRefreshEvent;
import com.wellara.chorus.ktv.event.room.MuteChangeEvent;
import com.wellara.chorus.ktv.event.room.RoomNameChangedEvent;
import com.wellara.chorus.ktv.model.GiftWallHelper;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.music.KtvMusicPlayer;
import com.wellara.chorus.ktv.ui.room.KtvLinkManager;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.wellara.chorus.ktv.view.contract.KtvRoomView;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.manager.RoomManager;
import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.PhoneStateManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;

/**
 * Runs a KTV room for its screen: turns the room's long-connection messages into view updates,
 * plays the current song and gift effects, and sends the requests the room's controls ask for
 * (queueing, cutting a song, muting, kicking).
 */
public class KtvRoomPresenter implements KtvRoomListener {
    public final LiveModel liveModel;
    public final KtvLinkManager linkManager = new KtvLinkManager();
    public final RoomConnObserver connObserver = new RoomConnObserver();
    public final KtvMusicPlayer musicPlayer;
    public final EffectQueue effectQueue;
    /**
     * Set from outside; prepareGiftPanel does nothing while this or its gift wall is null.
     */
    public GiftWallHelper giftHelper;
    public int giftTargetUid;
    /**
     * While true, incoming gift effects are dropped rather than queued, and a song that begins is
     * paused straight away.
     */
    public boolean paused;

    private final Activity activity;
    private final KtvRoomView view;
    /**
     * One parser for the presenter's whole life, so its per-event version marks cover the entire
     * stay in the room.
     */
    private final RoomMessageParser parser = new RoomMessageParser();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public KtvRoomPresenter(Activity activity, KtvRoomView view, LiveModel liveModel) {
        this.activity = activity;
        this.view = view;
        this.liveModel = liveModel;
        // Each change the player reports is posted to the main handler, so the view is called on
        // the main thread whichever thread reported it.
        this.musicPlayer = new KtvMusicPlayer(lines -> handler.post(() -> view.setMixVolume(lines)));
        this.effectQueue = new EffectQueue(activity, view::playEffect);
        // The shared snapshot is filled in before any message can arrive, because the observer is
        // only added afterwards.
        RoomManager.RoomStateSnapshot snapshot = RoomManager.RoomStateSnapshot.getInstance();
        snapshot.currentRoom = liveModel;
        snapshot.creator = liveModel.creator;
        snapshot.roomId = liveModel.room_id;
        // Messages are posted to the main looper, so parsing, dispatch and every view call run on
        // the main thread in arrival order.
        connObserver.listener = message -> handler.post(() -> onMessage(message));
        ConnObservable.getInstance().addObserver(connObserver);
        // Phone calls stop and later resume local playback on the view. The manager's single
        // listener slot is overwritten, not added to.
        PhoneStateManager.getInstance().callListener = new PhoneStateManager.CallListener() {
            @Override
            public void onCallStarted() {
                handler.post(view::stopLocalPlay);
            }

            @Override
            public void onCallEnded() {
                handler.post(view::resumeLocalPlay);
            }
        };
        // Registering lets the onEventMainThread methods below receive their events on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives the long-connection messages while the room is open.
     */
    public static final class RoomConnObserver implements Observer {
        /**
         * Volatile so that a listener assigned in the constructor is seen by whichever thread
         * calls update.
         */
        public volatile MessageListener listener;

        @Override
        public void update(Observable observable, Object arg) {
            MessageListener l = listener;
            // Only JSONObject arguments are passed on; anything else, and anything that arrives
            // before a listener is set, is ignored.
            if (l != null && arg instanceof JSONObject) {
                l.onMessage((JSONObject) arg);
            }
        }
    }

    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    void onMessage(JSONObject message) {
        // Entities come back in message order and are handled one by one; a message for another
        // room yields none.
        List<BaseVersionEntity> entities = parser.parse(message, liveModel.room_id);
        for (BaseVersionEntity entity : entities) {
            dispatch(entity);
        }
    }

    private void dispatch(BaseVersionEntity entity) {
        if (entity instanceof KtvLinkInfoEntity) {
            onLinkInfo((KtvLinkInfoEntity) entity);
        } else if (entity instanceof SongChangeEntity) {
            // A change in the song count also asks the mic list to refresh.
            view.setSongCount((SongChangeEntity) entity);
            EventBus.getDefault().post(new MikeListRefreshEvent());
        } else if (entity instanceof AudienceEntity) {
            AudienceEntity audience = (AudienceEntity) entity;
            // An audience update without users is ignored entirely, so neither the link manager
            // nor the view hears of it.
            if (audience.users != null) {
                linkManager.setAudience(audience);
                view.setAudienceData(audience);
            }
        } else if (entity instanceof PublicChatEntity) {
            view.receiveMessage((PublicChatEntity) entity);
        } else if (entity instanceof EffectPlayEntity) {
            // Effects that arrive while paused are lost, not held for later.
            if (!paused) {
                effectQueue.add((EffectPlayEntity) entity);
            }
        } else if (entity instanceof RoomInfoEntity) {
            RoomInfoEntity info = (RoomInfoEntity) entity;
            if (info.room != null) {
                view.handleRoomStatus(info.room);
            }
        } else if (entity instanceof RoomRemindEntity) {
            view.showToast(((RoomRemindEntity) entity).content);
        } else if (entity instanceof SingRemindEntity) {
            SingRemindEntity remind = (SingRemindEntity) entity;
            if (remind.song != null) {
                // With a song named A and a countdown of 3, the toast reads 《A》3秒后开唱.
                view.showToast("《" + remind.song.name + "》" + remind.countdown + "秒后开唱");
            }
        } else if (entity instanceof NextSongRemindEntity) {
            NextSongRemindEntity remind = (NextSongRemindEntity) entity;
            if (remind.song != null) {
                view.showToast("下一首：《" + remind.song.name + "》");
            }
        }
    }

    /**
     * A link message moves the song through its stages: prepare shows who is called to sing,
     * begin seats the singers and starts the accompaniment, song over clears the stage.
     */
    private void onLinkInfo(KtvLinkInfoEntity entity) {
        switch (entity.stage) {
            case KtvLinkInfoEntity.STAGE_TYPE_PREPARE:
                // The second argument to updateLinkStatus is the stage code the view receives: 1
                // for prepare, 2 for begin, 3 for song over.
                view.updateLinkStatus(entity, 1);
                break;
            case KtvLinkInfoEntity.STAGE_TYPE_BEGIN:
                linkManager.update(entity);
                view.setRoomInfo(entity);
                view.updateLinkStatus(entity, 2);
                // Cleared before play, so the display starts empty for the new song.
                view.clearMixVolume();
                if (entity.song != null) {
                    musicPlayer.play(entity.song.zip_path, entity.song.lyric);
                    // during a call the song waits paused: resumeLocalPlay's resume() starts it when the call ends
                    if (paused) {
                        musicPlayer.pause();
                    }
                    // The snapshot records whether the player is really playing after a possible
                    // pause, not merely that a song began.
                    RoomManager.RoomStateSnapshot.getInstance().playing = musicPlayer.isPlaying();
                }
                break;
            case KtvLinkInfoEntity.STAGE_TYPE_SONG_OVER:
                linkManager.update(entity);
                // Song over stops the player and marks the snapshot as not playing, even when no
                // song had been started.
                musicPlayer.stop();
                RoomManager.RoomStateSnapshot.getInstance().playing = false;
                view.clearMixVolume();
                view.updateLinkStatus(entity, 3);
                break;
            case KtvLinkInfoEntity.STAGE_TYPE_RE_PREPARE:
                view.nextSong(entity);
                break;
            default:
                break;
        }
        // Every link message, including those with an unknown stage, asks the mic list to refresh.
        EventBus.getDefault().post(new MikeListRefreshEvent());
    }

    /**
     * The song panel: tab 0 the mic queue, 1 song selection.
     */
    public void showSongDialog(Activity activity, int tab) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new KtvSelectDialog(activity, tab, liveModel, this).show();
    }

    /**
     * Opens the gift panel with its target selector.
     */
    public void prepareGiftPanel() {
        if (giftHelper != null && giftHelper.giftWall != null) {
            giftHelper.giftWall.show();
            giftHelper.giftWall.showSelectGiftView();
        }
    }

    private boolean isOwner() {
        // Compares the room creator's id with the signed-in uid; a room without a creator has no
        // owner.
        return liveModel.creator != null && liveModel.creator.id == UserManager.getInstance().getUid();
    }

    /**
     * A user's card; the owner gets "kick" on other people's cards, the user "sing" on their own.
     */
    public void onEventMainThread(AudienceSelectedEvent event) {
        UserModel user = event.user;
        if (user == null || activity.isFinishing()) {
            return;
        }
        int self = UserManager.getInstance().getUid();
        // Mode 1 for one's own card, 2 when the owner opens someone else's card, 0 for everyone
        // else.
        int mode = user.id == self ? 1 : (isOwner() ? 2 : 0);
        new KtvInformationDialog(activity, user, mode).show();
    }

    public void onEventMainThread(EmptyLinkClickEvent event) {
        // Tapping an empty seat opens the song panel on tab 1, song selection.
        showSongDialog(activity, 1);
    }

    public void onEventMainThread(RoomNameChangedEvent event) {
        // The name is also stored in the live model, so dialogs created afterwards receive the new
        // name.
        liveModel.name = event.roomName;
        view.setRoomName(event.roomName);
    }

    public void onEventMainThread(GiveUpSongEvent event) {
        if (linkManager.currentSong == null) {
            return;
        }
        KtvNetManager.CutSongParam param = new KtvNetManager.CutSongParam();
        param.room_id = liveModel.room_id;
        param.song_id = linkManager.currentSong.id;
        // main_id is the signed-in user. The player stops locally at once, without waiting for the
        // server's answer.
        param.main_id = UserManager.getInstance().getUid();
        send(param);
        musicPlayer.stop();
    }

    public void onEventMainThread(LinkPrepareEvent event) {
        // Confirmation needs a current song with a non-empty id; otherwise nothing is sent.
        if (linkManager.currentSong == null || TextUtils.isEmpty(linkManager.currentSong.id)) {
            return;
        }
        KtvNetManager.ConfirmParam param = new KtvNetManager.ConfirmParam();
        param.room_id = liveModel.room_id;
        param.song_id = linkManager.currentSong.id;
        send(param);
    }

    public void onEventMainThread(MuteChangeEvent event) {
        KtvNetManager.MuteUserParam param = new KtvNetManager.MuteUserParam();
        param.room_id = liveModel.room_id;
        param.to_uid = event.uid;
        param.op = event.mute;
        send(param);
    }

    public void onEventMainThread(KickUserEvent event) {
        // Only the owner sends a kick; for anyone else the event is dropped without a request.
        if (!isOwner()) {
            return;
        }
        KtvNetManager.KickUserParam param = new KtvNetManager.KickUserParam();
        param.room_id = liveModel.room_id;
        param.to_uid = event.uid;
        send(param);
    }

    private void send(com.quavatro.cyvozo.network.http.param.IParamEntity param) {
        ApiRequest.request(param, new JsonHttpResponse<>(BaseModel.class), null).subscribe(response -> {
            // Only an answer that failed with a non-empty message shows a toast; successes and
            // network errors stay silent.
            if (response != null && !response.isSuccess() && !TextUtils.isEmpty(response.getErrorMessage())) {
                view.showToast(response.getErrorMessage());
            }
        }, error -> {
        });
    }
}
