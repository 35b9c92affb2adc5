/*
 * Publishes the local user's audio through a VideoManager, which startSending creates when none
 * exists and stopSending releases. While sending, it routes audio to the speaker or headset, polls
 * voice power every 500 ms for the link listener, and forwards music and voice effect calls to the
 * manager. Each of those calls does nothing when there is no manager. On send start the manager's
 * events hand the record sid to the AudioSidListener. On send stop they notify the stop listener,
 * or LoveValueService when there is none, and fire an HTTP keep-link request whose failure code
 * 601 stops sending. release ends sending and drops all listeners.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.link.LoveValueService;
import com.quavatro.cyvozo.business.audio.club.listener.AudioLinkListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.headset.HeadsetDetectReceiver;
import com.quavatro.cyvozo.business.audio.headset.HeadsetStateListener;
import com.quavatro.cyvozo.business.audio.headset.HeadsetUtil;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistRefreshEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistToggleEvent;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;

/**
 * Desc  推流
 */

public class AudioSendController implements HeadsetStateListener, VideoEvent.EventListener {

    /**
     * Receives the record sid once sending has started.
     */
    private AudioSidListener callback;
    private AudioLinkListener linkListener;

    private HeadsetDetectReceiver headsetReceiver;
    private VideoManager videoManager;
    private String pushUrl;
    /**
     * liveId and slot are read by the keep-link request and the voice reports; startSending sets
     * both.
     */
    private String liveId = "";
    private int slot;
    /**
     * Stays -1 until EVENT_SEND_STARTED reads it from the manager.
     */
    private int sid = -1;

    /**
     * Applied to each newly created manager and cleared by stopSending, so mute does not carry
     * over into the next sending session.
     */
    private boolean muted = false;//静音
    private Subscription pollSubscription;
    /**
     * Never reassigned, so startSending always enables link mode.
     */
    private boolean linkMode = true;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private SendStopListener sendStopListener;


    public void setLinkListener(AudioLinkListener listener) {
        this.linkListener = listener;
    }

    public void setAudioSidListener(AudioSidListener callback) {
        this.callback = callback;
    }

    public void setSendStopListener(SendStopListener l) {
        this.sendStopListener = l;
    }

    /**
     * The flag is stored even without a manager, so the next manager created starts muted. Muting
     * while the playlist is reported stops the music and clears the playlist state; unmuting does
     * not restart it.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (videoManager != null) {
            if (muted) {//从0->1
                if (PlaylistManager.getInstance().isReported()) {
                    AppLogger.info("麦克风关闭，在麦上-stopMusic()！" + videoManager);
                    videoManager.stopMusic();
                    PlaylistManager.getInstance().setReported(false);
                    PlaylistManager.getInstance().setCurrent((PlaylistItem) null);
                    EventBus.getDefault().post(new PlaylistToggleEvent(muted));
                }
            }

            videoManager.setAudioMute(muted);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    private void stopVoicePolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        pollSubscription = null;
    }

    private void startVoicePolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            return;
        }
        // The first tick comes at once, then one every 500 ms; ticks are dropped if the main
        // thread lags, and reports run on it.
        pollSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.Subscriber) new rx.Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            // Errors are only logged; the ended subscription lets a later startVoicePolling call
            // create a new one.
            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    AppLogger.error("wen呼吸灯", e.getClass().getName());
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(Long time) {
                reportVoicePower();
            }
        });
    }

    /**
     * Reports the local user's model and current slot with voice power, and only while the manager
     * is sending.
     */
    private void reportVoicePower() {
        if (linkListener == null) {
            return;
        }
        if (videoManager == null || !videoManager.isSending()) {
            return;
        }

        AudioLinkInfo linkInfo = new AudioLinkInfo();
        linkInfo.u = UserManager.getInstance().getUserModel();
        linkInfo.slt = slot;
        int voiceValue = videoManager.getVoicePower();
        linkListener.onLinkStatusChanged(linkInfo, voiceValue);
    }

    public boolean startSending(String id, String url, int slot) {
        // Returns false and changes nothing for an empty url or while already sending. An existing
        // idle manager is reused; a new one gets audio encode type 1, this listener and the
        // current mute.
        if (!TextUtils.isEmpty(url) && (videoManager == null || !videoManager.isSending())) {
            if (videoManager == null) {
                videoManager = new VideoManager(ContextUtils.getAppContext());
                AppLogger.info("alanzz mVideoManager = new VideoManager(GlobalContext.getAppContext());" + videoManager);
                videoManager.setAudioEncodeType(1);
                videoManager.setEventListener(this);
                videoManager.setAudioMute(muted);
            }
            this.pushUrl = url;
            this.slot = slot;
            this.liveId = id;

            // Link mode is enabled before startSend so the send starts in that mode.
            videoManager.enableLinkMode(this.linkMode, true);
            videoManager.startSend(url, false);
            AppLogger.info("alanzz 推流地址 mVideoManager.startSend:" + url);
            // The speaker is on unless a headset is connected when sending starts, as in
            // onHeadsetStateChanged, through which later changes arrive.
            AudioRouteHelper.enableSpeakerMode(!HeadsetUtil.isHeadsetConnected(ContextUtils.getAppContext()));
            // Registered per start and unregistered by stopSending.
            headsetReceiver = HeadsetDetectReceiver.register(ContextUtils.getAppContext(), this);
            startVoicePolling();
            return true;
        }
        return false;
    }

    @Override
    public void onVideoEvent(int event) {
        // EventManager codes 3010 and 3056 are posted as given; music finishing also asks the
        // playlist to refresh.
        switch (event) {
            case VideoManager.EVENT_MUSIC_FINISHED:
                EventManager.getInstance().post(3010, 0, 0, null);
                EventBus.getDefault().post(new PlaylistRefreshEvent());
                break;
            case VideoManager.EVENT_MUSIC_STARTED:
                EventManager.getInstance().post(3056, 0, 0, null);
                break;
            case VideoManager.EVENT_SEND_STARTED:
                // The sid is only available once sending has started.
                this.sid = videoManager.getAudioRecordSid();
                if (callback != null) {
                    callback.onAudioSid(sid);
                }
                break;
            case VideoManager.EVENT_SEND_STOPPED:
                // The HTTP keep-link is sent whether or not a stop listener is set.
                if (sendStopListener != null) {
                    sendStopListener.onSendStop();
                } else {
                    LoveValueService.getInstance().sendKeepAlive(liveId, slot);
                }
                sendKeepAlive();
                break;
            default:
                break;
        }
    }

    private void sendKeepAlive() {
        AppLogger.info("sendHttpKeep mLiveId:%s slot:%s", liveId, slot);
        // Uses liveId and slot as they are at call time; the result reaches keepAliveCallback.
        LiveNetManager.keepLink(keepAliveCallback, liveId, slot).subscribe();
    }

    private HttpCallback<ModelHttpResponse<BaseModel>> keepAliveCallback = new HttpCallback<ModelHttpResponse<BaseModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<BaseModel> model) {
            handleSuccess(model);
        }

        public void handleSuccess(ModelHttpResponse<BaseModel> model) {
            BaseModel data = model.getData();
            if (data != null) {
                AppLogger.info("sendHttpKeep onSuccess:model:: %s", SafeJsonUtils.toJson(data));
            }
        }

        @Override
        public void onFail(int code, String msg) {
            AppLogger.info("sendHttpKeep onFail:" + code + " " + msg);
            // Code 601 stops sending if it is still active; any other code is only logged.
            switch (code) {
                case 601:
                    if (isSending()) {
                        stopSending(slot);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onLevelChanged(int level) {

    }

    public void onStatusChanged(int status) {

    }

    public interface LinkVoiceListener {
        void onLinkVoice(AudioLinkInfo link, int value);
    }

    public interface SendStopListener {
        void onSendStop();
    }

    public interface AudioSidListener {
        void onAudioSid(int sid);
    }

    /**
     * Can be called repeatedly, because each step checks its own state. Music and playlist state
     * are cleared before stopSend, and the manager is released and nulled so the next startSending
     * builds a new one.
     */
    public void stopSending(int slot) {
        if (videoManager != null) {
            if (videoManager.isSending()) {
                AppLogger.info("麦克风关闭，下麦或断麦，endSend()-stopMusic()！" + videoManager);
                videoManager.stopMusic();
                PlaylistManager.getInstance().setReported(false);
                PlaylistManager.getInstance().setCurrent((PlaylistItem) null);
                EventBus.getDefault().post(new PlaylistToggleEvent(true, true));
                videoManager.stopSend();
                AppLogger.info("alanzz mVideoManager.stopSend()");
            }
            videoManager.finalRelease();
            videoManager.release();
            videoManager = null;
            AppLogger.info("alanzz mVideoManager.release();mVideoManager = null; 2");
        }
        // Audio mode reset, headset unregister and polling stop run even when there was no
        // manager.
        AudioRouteHelper.resetAudioMode();
        if (headsetReceiver != null) {
            HeadsetDetectReceiver.unregister(ContextUtils.getAppContext(), headsetReceiver);
            headsetReceiver = null;
        }
        stopVoicePolling();

        this.muted = false;
    }

    /**
     * The argument does not change what stopSending does, so -1 has the same effect as any seat.
     */
    public void endLink() {
        stopSending(-1);
    }

    /**
     * The seat is locked: sending stops when it is the seat this controller sends from.
     */
    public void lockSeat(int seat) {
        if (seat == slot) {
            stopSending(seat);
        }
    }

    /**
     * Takes the seat as the one to send from; startSending sets it again with its own slot.
     */
    public void requestSeat(int seat) {
        this.slot = seat;
    }

    public boolean isSending() {
        return videoManager != null && videoManager.isSending();
    }

    /**
     * stopSending runs first while the listeners are still set, and the listeners are nulled
     * afterwards.
     */
    public void release() {
        stopSending(slot);
        subscriptions.clear();
        pushUrl = null;
        callback = null;
        linkListener = null;
        sendStopListener = null;
    }

    /**
     * State 0 turns the speaker on and any other state turns it off. Changes are ignored while not
     * sending, since startSending sets the first route itself.
     */
    @Override
    public void onHeadsetStateChanged(int state) {
        if (isSending()) {
            AudioRouteHelper.setSpeakerOn(state == 0);
        }
    }

    /**
     * Setters like this one are not stored, so values set before startSending are not applied to a
     * newly created manager.
     */
    public void setMusicGain(int gain) {
        if (videoManager != null) {
            videoManager.setMusicGain(gain);
        }
    }

    public void setVoiceGain(int gain) {
        if (videoManager != null) {
            videoManager.setVoiceGain(gain);
        }
    }

    public void setMusicTone(int tone) {
        if (videoManager != null) {
            videoManager.setMusicTone(tone);
        }
    }

    public void setVoiceEnvironment(int environment) {
        if (videoManager != null) {
            videoManager.setVoiceEnvironment(environment);
        }
    }

    public void setAudioEffectParams(String url) {
        if (videoManager != null) {
            videoManager.setAudioEffectParams(url);
        }
    }

    public void playMusic(String url) {
        if (videoManager != null) {
            videoManager.playMusic(url);
        }
    }

    public void resumeMusic(String url) {
        if (videoManager != null) {
            videoManager.resumeMusic(url);
        }
    }

    public void pauseMusic() {
        if (videoManager != null) {
            videoManager.pauseMusic();
        }
    }

    public void stopMusic() {
        if (videoManager != null) {
            videoManager.stopMusic();
        }
    }
}
