package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * The room's client of AudioLinkService: the link-state calls of ClubLinkManager, each passed on
 * to the bound service as one AudioLinkDelegate call, and the service's events handed to one
 * SenderCallback. While no service is bound a call reports onServiceNotAvailable (AudioLinkClient).
 */
public abstract class AudioLinkSender extends AudioLinkClient implements AudioLinkClient.AudioLinkClientListener {

    /**
     * Receives the stream events of the service and its connection state.
     */
    public interface SenderCallback extends AudioSendController.LinkVoiceListener,
            AudioSendController.SendStopListener, AudioSendController.AudioSidListener {
        void onServiceConnected();

        void onServiceDisconnected();

        void onServiceNotAvailable();
    }

    private SenderCallback senderCallback;

    /**
     * A null callback drops the events.
     */
    public void setLinkCallback(SenderCallback callback) {
        this.senderCallback = callback;
        setListener(callback == null ? null : this);
    }

    /** Pulling the linked users' streams on or off (link mode). */
    public void setRefreshing(boolean refreshing) {
        setLinkEnabled(refreshing);
    }

    /** Switching every pulled stream between the link and the plain address. */
    public void setUpdating(boolean updating) {
        setMicEnabled(updating);
    }

    public void applyLinks(List<AudioLinkInfo> links, long version) {
        updateLinks(links, version);
    }

    public void applyLiveLinks(List<AudioLinkInfo> links, LiveModel liveModel) {
        updateLinksForLive(links, liveModel);
    }

    /** Own microphone muted or not. */
    public void setMuted(boolean muted) {
        setSpeaking(muted);
    }

    /** Playback volume of the pulled streams, 0..1. */
    public void setLinkVolume(float volume) {
        setVolume(volume);
    }

    /** Music gain of the own stream. */
    public void setLinkMusicGain(int gain) {
        setMusicGain(gain);
    }

    /** Voice gain of the own stream (ClubManager keeps it as voiceGain, 125 at first). */
    public void setLinkVoiceGain(int gain) {
        setVoiceGain(gain);
    }

    /** Music tone of the own stream. */
    public void setLinkMusicTone(int tone) {
        setMusicTone(tone);
    }

    /** Voice environment (reverb) of the own stream. */
    public void setLinkVoiceEnvironment(int environment) {
        setVoiceEnvironment(environment);
    }

    /** Resumes the music file at this path. */
    public void resumeLinkMusic(String path) {
        resumeMusic(path);
    }

    /** Plays the music file at this path into the own stream. */
    public void playLinkMusic(String path) {
        playMusic(path);
    }

    /** Audio effect parameters of the own stream (the chosen voice effect, showSoundConsole). */
    public void setLinkAudioEffect(String params) {
        setAudioEffectParams(params);
    }

    /** Shows the service's foreground notification. */
    public void startLinkForeground() {
        startForeground();
    }

    /** Removes the service's foreground notification. */
    public void stopLinkForeground() {
        stopForeground();
    }

    /** Pauses the music. */
    public void pauseLinkMusic() {
        pauseMusic();
    }

    /** Stops the music. */
    public void stopLinkMusic() {
        stopMusic();
    }

    @Override
    public void onConnected() {
        if (senderCallback != null) {
            senderCallback.onServiceConnected();
        }
    }

    @Override
    public void onDisconnected() {
        if (senderCallback != null) {
            senderCallback.onServiceDisconnected();
        }
    }

    @Override
    public void onUnavailable() {
        if (senderCallback != null) {
            senderCallback.onServiceNotAvailable();
        }
    }

    @Override
    public void onLinkVoice(AudioLinkInfo link, int value) {
        if (senderCallback != null) {
            senderCallback.onLinkVoice(link, value);
        }
    }

    @Override
    public void onSendStop() {
        if (senderCallback != null) {
            senderCallback.onSendStop();
        }
    }

    @Override
    public void onAudioSid(int sid) {
        if (senderCallback != null) {
            senderCallback.onAudioSid(sid);
        }
    }
}
