package com.quavatro.cyvozo.business.imchat.ui.view.voice;

/**
 * Callbacks from the press-to-record button: start, saved clip with path and seconds, too short.
 */
public interface VoiceRecordListener {

    void onRecordStart();

    void onRecordFinished(String path, int duration);

    void onRecordTooShort(MessageVoiceButton messageVoiceButton);
}
