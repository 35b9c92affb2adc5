package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.File;

/**
 * One voice message recording (hold-to-talk button): records the microphone into a new file of
 * the audio folder through AudioRecorder; the caller stops it, reads the length and path, or
 * deletes a recording that is too short or cancelled.
 */
public class VoiceRecorder {

    private final String path;
    private final AudioRecorder recorder;

    public VoiceRecorder() {
        path = new File(StorageDirs.getAudioDir(), "voice_" + System.currentTimeMillis() + ".m4a").getPath();
        recorder = new AudioRecorder(path);
    }

    public void start() {
        recorder.start();
    }

    /** Same as start: the button calls this when the press begins. */
    public void startRecording() {
        recorder.start();
    }

    public void stop() {
        recorder.stop();
    }

    /** Milliseconds between start and stop (AudioRecorder counts whole seconds). */
    public long getDuration() {
        return recorder.getDuration() * 1000;
    }

    public String getPath() {
        return path;
    }

    public void delete() {
        recorder.deleteFile();
    }
}
