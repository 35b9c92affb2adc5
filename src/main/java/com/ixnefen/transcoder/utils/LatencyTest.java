/*
 * Drives an audio round-trip latency test whose measuring is done in native code. The static init
 * fixes the capture and playback modes, channel count, sample rate and frames per buffer, then
 * passes them to the native init, so it must run before start. doStart runs a playback thread that
 * pulls PCM from getPlayout into an AudioTrack and a capture thread that pushes AudioRecord data
 * into onRecorded, then calls toggle. stop clears the shared running flag and calls toggle again,
 * and getLatency reads the native result.
 */
package com.ixnefen.transcoder.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class LatencyTest {
    /**
     * Only CAP_AUDIO_RECORD and PLAY_AUDIO_TRACK start a Java thread in doStart, but every mode
     * value is handed to the native init.
     */
    public static final int CAP_AUDIO_RECORD = 1;
    public static final int CAP_OPEN_SL = 2;
    public static final int CAP_AAUDIO = 3;
    public static final int CAP_ALSA = 4;
    public static final int CAP_UAC = 5;

    public static final int PLAY_AUDIO_TRACK = 1;
    public static final int PLAY_OPEN_SL = 2;
    public static final int PLAY_AAUDIO = 3;
    public static final int PLAY_ALSA = 4;
    public static final int PLAY_UAC = 5;

    /**
     * Audio source passed to AudioRecord; 1 is MediaRecorder.AudioSource.MIC.
     */
    public static final int RECORD_AUDIO_SOURCE = 1;
    public static final int PLAY_STREAM_TYPE = 3;

    /**
     * Set by doStart, cleared by stop or by either worker loop when it ends, so one side stopping
     * also ends the other; volatile because several threads read and write it.
     */
    private volatile boolean mRunning;

    private static int sPlayMode;
    private static int sCapMode;
    private static int sChannelNum = 2;
    private static int sSampleRate = 48000;
    /**
     * Frames per buffer; each buffer holds sSampleCount * sChannelNum * 2 bytes of 16-bit PCM,
     * e.g. 192 stereo frames are 768 bytes, 4 ms at 48000 Hz.
     */
    private static int sSampleCount;

    public static synchronized void init(Context context, boolean useHeadset, int capMode, int playMode, int channelNum, int sampleRate) {
        sCapMode = capMode;
        sPlayMode = playMode;
        sChannelNum = channelNum;
        sSampleRate = sampleRate;
        // Starts at 10 ms of audio, e.g. 48000 / 100 = 480 frames.
        sSampleCount = sampleRate / 100;
        // On API 17 and later the device's output sample rate and frames per buffer replace the
        // passed values; Integer.parseInt throws if a property is not numeric.
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String framePerBufferString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (!TextUtils.isEmpty(sampleRateString)) {
                sSampleRate = Integer.parseInt(sampleRateString);
            }
            if (!TextUtils.isEmpty(framePerBufferString)) {
                sSampleCount = Integer.parseInt(framePerBufferString);
            }
        }
        // fixed buffer size of 192 frames, overriding the values above
        sSampleCount = 192;
        init(useHeadset, capMode, playMode, sChannelNum, sSampleRate, sSampleCount);
    }

    public void start() {
        // doStart runs off the caller's thread and starts the audio threads itself, so start
        // returns at once.
        new Thread(this::doStart).start();
    }

    public void doStart() {
        mRunning = true;
        if (sPlayMode == PLAY_AUDIO_TRACK) {
            new Thread(() -> {
                int channelConfig = sChannelNum == 1 ? AudioFormat.CHANNEL_OUT_FRONT_CENTER : AudioFormat.CHANNEL_OUT_STEREO;
                int playoutBufferSize = AudioTrack.getMinBufferSize(sSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, playoutBufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                byte[] buffer = new byte[sSampleCount * sChannelNum * 2];
                while (mRunning) {
                    // A nonzero native result ends playback; otherwise the filled buffer is
                    // written in blocking stream mode.
                    if (getPlayout(buffer, buffer.length) != 0) {
                        break;
                    }
                    audioTrack.write(buffer, 0, buffer.length);
                }
                audioTrack.stop();
                audioTrack.release();
                mRunning = false;
            }).start();
        }
        if (sCapMode == CAP_AUDIO_RECORD) {
            new Thread(() -> {
                int channelConfig = sChannelNum == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
                int recBufferSize = AudioRecord.getMinBufferSize(sSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(RECORD_AUDIO_SOURCE, sSampleRate
                        , channelConfig, AudioFormat.ENCODING_PCM_16BIT, recBufferSize);
                audioRecord.startRecording();
                byte[] buffer = new byte[sSampleCount * sChannelNum * 2];
                while (mRunning) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A short read or a negative error code stops capture, so onRecorded only ever
                    // receives full buffers.
                    if (read != buffer.length) {
                        break;
                    }
                    onRecorded(buffer, read);
                }
                audioRecord.stop();
                audioRecord.release();
                mRunning = false;
            }).start();
        }
        // Called right after the worker threads are started, without waiting for them to begin
        // running.
        toggle();
    }

    public void stop() {
        mRunning = false;
        // The worker threads are not joined; each sees the cleared flag on its next loop pass and
        // stops and releases its own device.
        toggle();
    }

    public boolean running() {
        return mRunning;
    }

    public static native boolean supportAAudio();

    public static native boolean supportALSA();


    private static native int init(boolean useHeadset, int capMode, int playMode, int channelNum, int sampleRate, int sampleCount);

    private static native int toggle();

    public int getLatency() {
        return latency();
    }

    public int getSampleRate() {
        return sSampleRate;
    }

    public int getSampleCount() {
        return sSampleCount;
    }

    private static native int latency();

    private static native int onRecorded(byte[] data, int length);

    private static native int getPlayout(byte[] data, int length);
}
