/*
 * Owns the active SecondaryFrameConsumer and forwards frames from texture, VideoFrame or byte
 * sources to it, while acting as that consumer's FrameSink so encoded packets come back through
 * onPacket and are passed on to every registered sink. Config changes touching only bitrate, frame
 * rate or key interval are pushed to the running consumer. A resolution or bitrate-mode change, or
 * a forced restart after a long low-bitrate spell, builds a replacement consumer. The swap uses
 * the consumer, pendingEncoder and previousEncoder fields; while previousEncoder is set, incoming
 * frames are dropped until onEndOfStream closes the old encoder. On devices that cannot run two
 * encoders at once, the replacement is created only in onEndOfStream.
 */
package com.ixnefen.transcoder.encoder;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.EglBase14;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.third_party.u;
import com.ixnefen.transcoder.BuildConfig;
import com.ixnefen.transcoder.PSJNILib;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PacketSinks;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.utils.EncoderStats;
import com.ixnefen.transcoder.utils.TimestampTracker;
import com.ixnefen.utils.DeviceUtil;

import java.io.FileOutputStream;
import java.io.IOException;

// VE manages the setting/resetting of MEs and all the orchestra of changing resolutions etc.
public class VideoEncoder extends BaseEncoder implements EncoderOutput.FrameSink {
    private static final String TAG = "VideoEncoder";

    /**
     * Compared with a count of consecutive low checkBitrate calls, so it equals seconds only when
     * checkBitrate runs once per second.
     */
    private static final int BITRATE_LOW_TIMEOUT_SEC = 15;

    private final MediaSource mediaSource;
    private final EncoderSurfaceListener listener;
    private final Context context;
    private int sourceId;
    private final VideoFrame videoFrame = new VideoFrame();
    /**
     * A single texture wrapper is refilled for every texture frame instead of being allocated per
     * frame.
     */
    private final u textureFrame = new u(0,0, VideoFrame.TextureBuffer.Type.OES,0,null,null,0,null);
    private final boolean useTextures;
    private final boolean isYuvInput;
    private final PslStreamingCallback.Cmd.VEConfig config;

    private final EglBase.Context eglContext;
    private final EncoderStats encoderStats;
    private FileOutputStream dumpStream;
    /**
     * The consumer that receives frames now; null when none could be created or after release, in
     * which case every forwarding method does nothing.
     */
    private volatile SecondaryFrameConsumer consumer;
    /**
     * Replacement being started during a swap; it gets resolution updates too, so it is not built
     * with a stale size.
     */
    private volatile SecondaryFrameConsumer pendingEncoder;
    /**
     * Old encoder draining toward end of stream; while non-null, onFrame and onByteFrame drop
     * every frame.
     */
    private volatile SecondaryFrameConsumer previousEncoder;

    private final TimestampTracker timestampTracker;
    private int frameWidth = 1002;
    /**
     * Last size given to setOutputSize; each newly created consumer receives this size through
     * onOutputSizeChanged.
     */
    private int frameHeight;
    /**
     * Reference for the low-bitrate check; updated whenever a config brings a nonzero bitrate.
     */
    private volatile int targetBitrate;
    private int lowBitrateCount;
    private boolean firstFrameTracked;
    /**
     * Number of upcoming frames to drop; read and written only while holding this object's lock.
     */
    private int skipFrames;
    /**
     * Remembered so that replacement consumers are started with the same flag as the current one.
     */
    private boolean startFlag;
    /**
     * Once set, applyConfigChange always takes the in-place update path and never replaces the
     * consumer.
     */
    private boolean eglStarted;

    public VideoEncoder(int app_id, int sub_app_id, int card_id, MediaSource mediaSource,
                        EncoderSurfaceListener listener, Context context, int sourceId,
                        boolean useTexturesRequest, PslStreamingCallback.Cmd.VEConfig config,
                        EglBase.Context eglContext, EncoderStats encoderStats, long initTimestamp) {
        super(app_id, sub_app_id, card_id, config.getEid());
        this.mediaSource = mediaSource;
        this.listener = listener;
        this.context = context;
        this.sourceId = sourceId;
        this.useTextures = useTexturesRequest;
        // Only the capture-capable Api21Encoder path in createConsumer receives this flag.
        this.isYuvInput = (sub_app_id == 3);
        this.config = config;
        this.eglContext = eglContext;
        this.encoderStats = encoderStats;
        this.targetBitrate = this.config.getBitrate();
        this.timestampTracker = new TimestampTracker(1, initTimestamp);
        // Built from the constructor's config; may be null when no encoder matches the device and
        // app.
        consumer = createConsumer();
    }

    public void resetFrameLimiter() {
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            ec.resetFrameLimiter();
        }
    }

    @Override
    public void startEncoder(boolean start) {
        // Other apps ignore start requests entirely, and startFlag keeps its previous value for
        // them.
        if (TranscoderConfigV2.videoSdkCap(appId) || appId == 7 || appId == 10) {
            this.startFlag = start;
            final SecondaryFrameConsumer ec = consumer;
            if (ec != null) {
                ec.start(startFlag);
            }
        }
    }

    @Override
    public void stopEncoder() {
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            ec.stop();
        }
    }

    @Override
    public void release() {
        super.release();
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            // The consumer is closed before it is nulled, so later calls find null and do nothing.
            ec.close(1);
        }
        if (dumpStream != null) {
            try {
                dumpStream.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        consumer = null;
    }

    public void startWithEglContext(EGLContext eglContext, int width, int height) {
        // Only these two apps use an EGL start; setting eglStarted also stops any later config
        // change from swapping encoders.
        if (appId == 6 || appId == 9) {
            eglStarted = true;
            final SecondaryFrameConsumer ec = consumer;
            if (ec != null) {
                // Sizes the reused texture wrapper before the consumer starts rendering from it.
                textureFrame.a(width, height, null);
                ec.start(eglContext);
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Read without the lock since the field is volatile; frames arriving during a swap are
        // lost, not queued.
        if (previousEncoder != null) {  // wait eos from old encoder
            return;
        } else {
            synchronized (this) {
                // For example, after setSkipFrames(3) the next three frames return here and the
                // fourth is encoded.
                if (skipFrames > 0) {
                    skipFrames--;
                    PSLog.s(TAG, "onFrame skipNextFrame");
                    return;
                }
            }
        }
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            trackFrameEvents();
            ec.encodeFrame(frame);
        }
    }

    // texture consumer
    public void onTextureFrame(int glTexture, int oesType, int rotationDegrees, long timestampNS) {
        final VideoFrame.TextureBuffer.Type textureType;
        switch (oesType) {
            case GLES20.GL_TEXTURE_2D:
                textureType = VideoFrame.TextureBuffer.Type.RGB;
                // The texture id and type are written into the shared wrapper before the shared
                // VideoFrame is reset around it.
                textureFrame.a(glTexture, textureType);
                break;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                textureType = VideoFrame.TextureBuffer.Type.OES;
                textureFrame.a(glTexture, textureType);
                break;
            default:
                // Any other GL target is dropped without notifying anyone.
                return;
        }
        // The frame's second int argument is passed as 0 here.
        videoFrame.reset(textureFrame, rotationDegrees, 0, timestampNS);
        onFrame(videoFrame);
    }

    // byte buffer consumer
    public void onByteFrame(byte[] bytes, int width, int height, int rotation, int oesType,
                            long timestampNS) {
        if (previousEncoder != null) { // wait eos from old encoder
            return;
        } else {
            synchronized (this) {
                if (skipFrames > 0) {
                    skipFrames--;
                    PSLog.s(TAG, "onFrame skipNextFrame");
                    return;
                }
            }
        }
        final SecondaryFrameConsumer ec = consumer;
        // Only a ByteFrameEncoder accepts raw bytes; with any other consumer type the frame is
        // silently dropped.
        final ByteFrameEncoder ebfc = (ec instanceof ByteFrameEncoder) ? (ByteFrameEncoder) ec : null;
        if (ebfc != null) {
            trackFrameEvents();
            ebfc.onByteFrame(bytes, width, height, rotation, oesType, timestampNS);
        }
    }

    private void trackFrameEvents() {
        // The flag is set before the loop, so if no sink is registered on the first frame the
        // first-frame event is not reported later.
        final boolean firstFrame = !firstFrameTracked;
        firstFrameTracked = true;
        synchronized (sinks) {
            for (PacketSinks.Sink sink : sinks) {
                // the first-frame event is reported only once per encoder
                if (firstFrame) {
                    // Event code 12 with wall-clock milliseconds, once per sink on the first frame
                    // only.
                    PSJNILib.InsertEventTrackingData2(sink.getId(), 12, System.currentTimeMillis());
                }
                // Runs for every forwarded frame and every sink.
                timestampTracker.record(sink.getId());
            }
        }
    }

    public synchronized void setSkipFrames(int skipFrames) {
        this.skipFrames = skipFrames;
    }

    public synchronized Surface getEncoderSurface() {
        if (consumer == null) {
            return null;
        } else {
            return consumer.getEncoderSurface();
        }
    }

    public int getOutputWidth() {
        // Reports the configured size, kept current by applyConfigChange and onResolutionChanged,
        // not a size queried from the consumer.
        return config.getWidth();
    }

    public int getOutputHeight() {
        return config.getHeight();
    }

    @Override
    public void onResolutionChanged(int width, int height) {
        // A repeated report of the same size changes nothing and notifies no one.
        if (width != config.getWidth() || height != config.getHeight()) {
            config.setWidth(width);
            config.setHeight(height);
            synchronized (sinks) {
                final int size = sinks.size();
                for (int i = 0; i < size; i++) {
                    sinks.get(i).onResolutionChanged(width, height);
                }
            }
            final SecondaryFrameConsumer pendingEc = pendingEncoder;
            if (pendingEc != null) {
                pendingEc.setOutputSize(width, height);
            }
            final SecondaryFrameConsumer c = consumer;
            if (c != null) {
                c.setOutputSize(width, height);
            }
        }
    }

    @Override
    public void onPacket(byte[] pktData, int tag, boolean iframe, long pts, long dts,
                         long packetBytes) {
        // Debug-only dump of the raw packet stream to a fixed path; if opening fails, the stream
        // stays null and opening is retried on the next packet.
        if (BuildConfig.TEST_DUMP_H264) {
            // dump debug
            if (dumpStream == null) {
                try {
                    dumpStream = new FileOutputStream("/sdcard/powerinfo/dump.h264");
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (dumpStream != null) {
                try {
                    // The tag argument is used as the number of bytes written.
                    dumpStream.write(pktData, 0, tag);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // Iterates under the sinks lock, the same lock trackFrameEvents and onResolutionChanged
        // take.
        synchronized (sinks) {
            final int size = sinks.size();
            for (int i = 0; i < size; i++) {
                sinks.get(i).onPacket(pktData, tag, iframe, pts, dts, packetBytes);
            }
        }
    }

    @Override
    public void checkBitrate(int currentBitrate, float videoKeyInterval, int videoFps) {
        // For example, with target 2,000,000, a reading of 900,000 is below 1,000,000 and counts,
        // while 1,100,000 resets the count to zero.
        if (currentBitrate < targetBitrate / 2 || BuildConfig.TEST_FORCE_RESTART_VE) {
            // bitrate is below half of the applied value, start the timeout logic
            lowBitrateCount++;
        } else {
            lowBitrateCount = 0;
        }
        if (lowBitrateCount >= BITRATE_LOW_TIMEOUT_SEC) {
            PSLog.e(TAG, "bitrate too low for 15s, restart encoder");
            lowBitrateCount = 0;
            // The encoder's own config is passed as the new config, so no value differs and only
            // the restart flag forces the replacement path.
            applyConfigChange(config, true);
        }
    }

    @Override
    public void onEndOfStream() {
        // Only an encoder retired by applyConfigChange is handled; an end-of-stream with no
        // retired encoder does nothing.
        final SecondaryFrameConsumer ec = previousEncoder;
        PSLog.s(TAG, "old encoder " + (ec == null ? "null" : ec.hashCode() ) + " onEos");
        if (ec != null) {
            // the device cannot run two encoders at once, so the new one is started only after the old one ended
            if (DeviceUtil.disableMultipleVencSimultaneously() || com.ixnefen.transcoder.utils.DeviceUtil.isIntelEncoder()) {
                // On these devices the old encoder must be closed before the replacement is
                // created and started.
                ec.close(1);
                pendingEncoder = createConsumer();

                try {
                    pendingEncoder.start(startFlag);
                    listener.onSurfaceChanged(VideoEncoder.this, pendingEncoder.getEncoderSurface());
                } catch (Exception e) {
                    // On failure all three encoder fields are cleared, so frame forwarding stops
                    // until a new consumer is created, and error 1008 is reported.
                    if (pendingEncoder != null) {
                        pendingEncoder.close(1);
                    }
                    pendingEncoder = null;
                    consumer = null;
                    previousEncoder = null;
                    Transcoder.onError(e, 1008);
                    return;
                }

                // State is copied only when both encoders are ExtendedEncoder instances.
                if (pendingEncoder instanceof ExtendedEncoder && ec instanceof ExtendedEncoder) ((ExtendedEncoder) pendingEncoder).setEncoderState(((ExtendedEncoder) ec).getEncoderState());

                consumer = pendingEncoder;
                pendingEncoder = null;
                previousEncoder = null;
            } else {
                // Here the replacement was already started in applyConfigChange, so only the old
                // encoder needs closing.
                previousEncoder = null;
                ec.close(1);
            }
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Stored so consumers created later also receive this size, not only the current one.
        this.frameWidth = width;
        this.frameHeight = height;
        if (consumer != null) {
            consumer.onOutputSizeChanged(width, height);
        }
    }

    public void flushEncoder() {
        final SecondaryFrameConsumer c = consumer;
        if (c != null) {
            c.flush();
        }
    }

    public void setBitrate(int bitrate) {
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            ec.setBitrate(bitrate);
        }
    }

    public void setFrameRate(int fps) {
        // Frame-rate changes are ignored under this build flag, which also makes createConsumer
        // fix fps at 5.
        if (!BuildConfig.TEST_HARDCODE_HAMPOO) {
            final SecondaryFrameConsumer ec = consumer;
            if (ec != null) {
                ec.setFrameRate(fps);
            }
        }
    }

    private void setKeyIntervalSec(float keyIntervalSec) {
        final SecondaryFrameConsumer ec = consumer;
        if (ec != null) {
            ec.setKeyIntervalSec(keyIntervalSec);
        }
    }

    public void drainEncoder() {
        final SecondaryFrameConsumer c = consumer;
        if (c != null) {
            c.drainEncoder();
        }
    }

    public void applyConfig(PslStreamingCallback.Cmd.VEConfig newConfig, int sourceId) {
        // Stored before the change so createConsumer and setRotation in applyConfigChange use the
        // new value.
        this.sourceId = sourceId;
        applyConfigChange(newConfig, false);
    }

    private void applyConfigChange(PslStreamingCallback.Cmd.VEConfig newConfig,
                                   final boolean restart) {
        // Old values are captured before any field is overwritten, because the change checks below
        // compare against them.
        final int oldBitrate = this.config.getBitrate();
        final int oldFps = this.config.getFps();
        final int oldWidth = this.config.getWidth();
        final int oldHeight = this.config.getHeight();
        final float oldKeyResolution = this.config.getKeyinterval_sec();
        final int oldBitrateMode = this.config.getBitrateMode();

        // A zero, or for the key interval a value not above 0.01, means keep the current value.
        if (newConfig.getBitrateMode() != 0) {
            this.config.setBitrateMode(newConfig.getBitrateMode());
        }
        if (newConfig.getBitrate() != 0) {
            this.targetBitrate = newConfig.getBitrate();
            // Also published as a global expected bitrate.
            Transcoder.sExpectBr = newConfig.getBitrate();
            this.config.setBitrate(newConfig.getBitrate());
        }
        if (newConfig.getFps() != 0) {
            this.config.setFps(newConfig.getFps());
        }
        if (newConfig.getKeyinterval_sec() > 0.01f) {
            this.config.setKeyinterval_sec(newConfig.getKeyinterval_sec());
        }
        // The product is zero if either side is zero, so a half-specified size is ignored as a
        // whole.
        if (newConfig.getWidth() * newConfig.getHeight() != 0) {
            this.config.setWidth(newConfig.getWidth());
            this.config.setHeight(newConfig.getHeight());
        }
        final boolean bitrateModeChanged = oldBitrateMode != this.config.getBitrateMode();
        boolean resolutionChanged = false;
        // For example, an old size of 1280x720 with a new 1920x1080 sets resolutionChanged, while
        // a new 0x1080 leaves the size alone.
        if (newConfig.getWidth() * newConfig.getHeight() != 0) {
            if (newConfig.getWidth() != oldWidth || newConfig.getHeight() != oldHeight) {
                // Resolution changed, encoder restart needed
                resolutionChanged = true;
            }
        }
        // Bitrate, frame rate and key interval are applied to the running encoder; only a
        // resolution or bitrate-mode change, or a forced restart, builds a new one. Without a
        // consumer there is no encoder to switch from.
        if (eglStarted || consumer == null || (!restart && !resolutionChanged && !bitrateModeChanged)) {
            final SecondaryFrameConsumer ec = consumer;
            if (ec != null) {
                // The sourceId is passed as the rotation value.
                ec.setRotation(sourceId);
            }
            // Each setting is pushed only when it differs from the snapshot, so repeating a config
            // sends nothing to the encoder.
            if (newConfig.getBitrate() != 0 && newConfig.getBitrate() != oldBitrate) {
                setBitrate(newConfig.getBitrate());
            }
            if (newConfig.getFps() != 0 && newConfig.getFps() != oldFps) {
                setFrameRate(newConfig.getFps());
            }
            if (newConfig.getKeyinterval_sec() > 0.01f) {
                // Key intervals are treated as equal within 0.01 seconds, so 2.005 after 2.0 is
                // not pushed.
                if (Math.abs(newConfig.getKeyinterval_sec() - oldKeyResolution) > 0.01f) {
                    setKeyIntervalSec(newConfig.getKeyinterval_sec());
                }
            }
        } else {
            // old encoder ready for drain/eos
            listener.onSurfaceCreated(VideoEncoder.this, consumer.getEncoderSurface());
            // With a single-encoder device, the old encoder is only retired here, and the
            // replacement is built in onEndOfStream once it has drained.
            if (DeviceUtil.disableMultipleVencSimultaneously() || com.ixnefen.transcoder.utils.DeviceUtil.isIntelEncoder()) {
                previousEncoder = consumer;
                consumer.release();
            } else {
                // Otherwise the replacement is created and started before the old encoder is
                // released, so both run briefly.
                pendingEncoder = createConsumer();
                try {
                    pendingEncoder.start(startFlag);
                    listener.onSurfaceChanged(VideoEncoder.this, pendingEncoder.getEncoderSurface());
                } catch (Exception e) {
                    if (pendingEncoder != null) {
                        pendingEncoder.close(1);
                    }
                    // The current consumer stays in place, so encoding continues with the old
                    // settings.
                    Transcoder.onError(e, 1008);
                    return;
                }

                // Encoder state is carried over only between ExtendedEncoder instances, before the
                // old one is released.
                if (pendingEncoder instanceof ExtendedEncoder && consumer instanceof ExtendedEncoder) ((ExtendedEncoder) pendingEncoder).setEncoderState(((ExtendedEncoder) consumer).getEncoderState());

                // The order matters: previousEncoder is set before the consumer field changes, so
                // frames are dropped until the old encoder's end of stream arrives.
                previousEncoder = consumer;
                consumer.release();
                consumer = pendingEncoder;
                pendingEncoder = null;
            }
        }
    }

    private SecondaryFrameConsumer createConsumer() {
         // fromVEConfig leaves profile and bitrate mode unset; both are filled in here, which
         // build() requires.
         final SecondaryFrameConsumer.VideoConfig configSlice =
                SecondaryFrameConsumer.VideoConfig.fromVEConfig(config)
                        .setProfile(sourceId)
                        .setBitrateMode(config.getBitrateMode())
                        .setFps(BuildConfig.TEST_HARDCODE_HAMPOO ? 5 : config.getFps())
                        .build();

        final SecondaryFrameConsumer consumer;
        if (!TranscoderConfigV2.videoSdkEnc(appId)) {
            // Returns at once, so a software consumer does not receive the stored output size and
            // sMeasuredFrameRate is not updated.
            return new SoftwareEncoder(configSlice);
        } else {
            final int apiLevel = DeviceUtil.codecApiLevel(context);
            // API levels are matched exactly; a level other than these three gives no consumer.
            if (apiLevel == android.os.Build.VERSION_CODES.JELLY_BEAN || appId == 7 || appId == 10) {
                consumer = new ByteFrameEncoder(
                        encoderStats,
                        configSlice,
                        config.getV_enc_input_yuv_format(),
                        config.getFormat(),
                        this);
            } else if (apiLevel == android.os.Build.VERSION_CODES.KITKAT) {
                if (!TranscoderConfigV2.videoSdkCap(appId)) {
                    consumer = new LegacyEncoder(encoderStats, configSlice, null, this, false, false);
                } else if (eglContext instanceof EglBase14.Context) {
                    consumer = new LegacyEncoder(encoderStats,
                            configSlice,
                            (EglBase14.Context) eglContext,
                            this,
                            useTextures,
                            false
                    );
                } else {
                    // With capture enabled but no EglBase14 context there is no suitable encoder,
                    // and null is returned.
                    consumer = null;
                }
            } else if (apiLevel == android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (!TranscoderConfigV2.videoSdkCap(appId)) {
                    consumer = new Api21Encoder(encoderStats, configSlice, null, this, useTextures, false, config.getFormat());
                } else if (eglContext instanceof EglBase14.Context) {
                    consumer = new Api21Encoder(encoderStats, configSlice,
                            (EglBase14.Context) eglContext,
                            this, useTextures, isYuvInput, config.getFormat());
                } else {
                    consumer = null;
                }
            } else {
                // unsupported
                consumer = null;
            }
        }
        if (consumer != null) {
            // Passes the size last given to setOutputSize, so a replacement starts with the
            // current frame size.
            consumer.onOutputSizeChanged(frameWidth, frameHeight);
        }

        // Records the frame rate the new consumer was configured with, including the fixed 5 under
        // the test flag.
        Transcoder.sMeasuredFrameRate = configSlice.getFps();

        return consumer;
    }

    public void setCallbacks(TranscoderCallbacks.VideoEncoderControl c) {
        // Applies only to a current SoftwareEncoder; createConsumer does not pass callbacks on to
        // consumers it builds later.
        if (consumer instanceof SoftwareEncoder) {
            ((SoftwareEncoder)consumer).setCallbacks(c);
        }
    }

    /**
     * onSurfaceCreated is called with the old encoder's surface when a swap begins, and
     * onSurfaceChanged with the replacement's surface once it has started.
     */
    public interface EncoderSurfaceListener {
        void onSurfaceCreated(VideoEncoder videoEncoder, Surface surface);
        void onSurfaceChanged(VideoEncoder videoEncoder, Surface surface);
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }
}
