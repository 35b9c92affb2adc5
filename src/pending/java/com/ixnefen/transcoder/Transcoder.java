/*
 * Acts as the public front of a capture, encode and push pipeline. It turns caller requests into
 * tasks on a shared ScheduledExecutorService, and those tasks call a StreamEngine. The requests
 * cover starting, adding or removing streams and recordings, reconfiguring, mute, AEC, camera
 * control and screenshots. Most methods that deliver frames take a different path: they lock the
 * engine and route data straight to the matching source or sink. Streams are identified by Futures
 * of native ids, and each queued helper blocks on its Future, so it acts only after the add that
 * produced the id. Process-wide state lives in static fields guarded by the class lock: push
 * statuses, large-delay flags, frame counters and the single active instance that receives fatal
 * errors.
 */
package com.ixnefen.transcoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioRecord;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libaec.Logging;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.transcoder.consumer.PrimaryConsumerFactory;
import com.ixnefen.transcoder.consumer.SecondaryConsumerFactory;
import com.ixnefen.transcoder.encoder.CodecRegistry;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.NativeAudioEncoder;
import com.ixnefen.transcoder.encoder.ResizableEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.sink.FrameSink;
import com.ixnefen.transcoder.functions.Action0;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.preprocessor.IdlePreprocessor;
import com.ixnefen.transcoder.producer.FrameProducerFactory;
import com.ixnefen.transcoder.source.AecAudioSource;
import com.ixnefen.transcoder.source.AudioCaptureSource;
import com.ixnefen.transcoder.source.CameraSource;
import com.ixnefen.transcoder.source.ExternalVideoSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.source.MicrophoneSource;
import com.ixnefen.transcoder.source.ScreencastSource;
import com.ixnefen.transcoder.source.VideoCaptureSource;
import com.ixnefen.transcoder.source.VideoSource;
import com.ixnefen.transcoder.utils.CapabilityReport;
import com.ixnefen.transcoder.utils.DeviceUtil;
import com.ixnefen.transcoder.utils.ErrorDispatcher;
import com.ixnefen.transcoder.utils.EncoderStats;
import com.ixnefen.transcoder.utils.ExceptionUtils;
import com.ixnefen.transcoder.utils.IdAllocator;
import com.ixnefen.transcoder.utils.LogUtil;
import com.ixnefen.transcoder.utils.PslId;
import com.ixnefen.transcoder.utils.ScreenshotTask;
import com.ixnefen.transcoder.utils.SharedEglSurface;
import com.ixnefen.transcoder.utils.StatusDispatcher;
import com.ixnefen.transcoder.utils.ThreadedCallbacks;
import com.ixnefen.uac.LibUAC;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements AudioEncoderHost, so native audio encoders created through createAudioEncoder report
 * their encoded frames back through onAudioFrameEncoded, which routes each one by its handle.
 */
public final class Transcoder implements NativeAudioEncoder.AudioEncoderHost {
    public static final String VERSION_CODES = "1.9.1.0-20190403-1830R";
    static final String TAG = "Transcoder";
    /**
     * Audio driver chosen at globalInit; it starts at 2, the OBOE value, and is overwritten by the
     * audioDriver argument.
     */
    static int audioDriverType = 2;
    /**
     * Period of the fixed-delay task that re-applies Android features through the engine's
     * context; the status check uses its own one-second period instead.
     */
    private static final int STATUS_PERIOD_MS = 500;

    @Deprecated
    public static final int CAMERA_FACE_NONE = 2;
    public static final int CAMERA_FACE_BACK = 0;
    public static final int CAMERA_FACE_FRONT = 1;

    public static final int LOG_DIR_LOC_INTERNAL_PRIVATE = 1;
    public static final int LOG_DIR_LOC_EXTERNAL_PRIVATE = 2;
    public static final int LOG_DIR_LOC_EXTERNAL_PUBLIC = 3;

    /**
     * Driver choices for globalInit; AEC initialization uses mode 3 only for ALSA and mode 1 for
     * every other value.
     */
    public static final int A50_DRIVER_OBOE = 2;
    public static final int A50_DRIVER_ALSA = 3;

    public static final int MODE_NORMAL = 1;
    public static final int MODE_VIDEO_ONLY = 2;
    @Deprecated
    public static final int MODE_A_ONLY = 8;
    public static final int MODE_A_ENCODE_ONLY = 4;
    public static final int MODE_A_ENCODE_V_SEND = 5;
    public static final int MODE_AV_ENCODE_ONLY_TEX = 6;
    public static final int MODE_AV_ENCODE_ONLY_YUV = 7;
    /**
     * Shares the value 8 with the deprecated MODE_A_ONLY, so the two cannot be told apart once
     * passed in.
     */
    public static final int MODE_AUDIO_ONLY = 8;
    public static final int MODE_V_ENCODE_ONLY_TEX = 9;
    public static final int MODE_V_ENCODE_ONLY_YUV = 10;
    public static final int MODE_COCOS_GAME = 20;
    public static final int MODE_COCOS_GAME_WITH_CAMERA = 21;

    public static final int DEFAULT_VIDEO_RATIO_WIDTH = 1;
    public static final int DEFAULT_VIDEO_RATIO_HEIGHT = 1;
    public static final int DEFAULT_AUDIO_ELEMENT_SIZE = 2;
    public static final int DEFAULT_AUDIO_BIT_RATE = 48 * 1000;
    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 48 * 1000;
    public static final int DEFAULT_AUDIO_CHANNEL_NUM = 1;
    public static final int DEFAULT_I_FRAME_INTERVAL = 2;

    /**
     * Values that stop logs through LogUtil.stopAction and forwards to the engine's stop.
     */
    public static final int STOP_ACTION_STOP_STREAMING = 0;
    public static final int STOP_ACTION_KEEP_AUDIO = 1;
    public static final int STOP_ACTION_KEEP_ALL = 2;

    /**
     * Scale types stored by setPreviewScaleType and setStreamingScaleType and forwarded to
     * encoders; CENTER_CROP is the default for both.
     */
    public static final int SCALE_TYPE_CENTER_CROP = 1002;
    public static final int SCALE_TYPE_BOTTOM_CROP = 1005;
    public static final int SCALE_TYPE_TOP_CROP = 1004;
    public static final int SCALE_TYPE_CUSTOM_VERTICAL_CROP = 1006;

    public static final int SCALE_TYPE_FIT_XY = 1001;

    public static final int SCALE_TYPE_CENTER_INSIDE = 1003;

    public static final long AUDIO_OP_TIMEOUT_MS = 8000;
    public static final long VIDEO_OP_TIMEOUT_MS = 8000;

    /**
     * Counters read into every Status; the constructor zeroes them, so creating any instance
     * resets figures that are shared by all instances.
     */
    public static volatile int sTotalSendFrames;
    public static volatile double sMeasuredFrameRate;
    public static volatile int sExpectBr;

    /**
     * Passed wherever an extra argument is zero, such as the second output-size argument and the
     * code for push controller calls; it is also the fallback of the exposure and zoom getters.
     */
    private static final int CODE_NONE = 0;

    /**
     * Capability levels: usDevice_ReportCapablity falls back to 100 and accepts only reports of
     * 300 or more, and applyUsEnablePush turns key-frame logging off for 0, 100 and 200.
     */
    private static final int US_CAPABILITY_100 = 100;
    private static final int US_CAPABILITY_200 = 200;
    private static final int US_CAPABILITY_300 = 300;
    private static final int US_CAPABILITY_400 = 400;
    private static final int US_CAPABILITY_500 = 500;

    /**
     * Per-stream state keyed by native stream id and guarded by the class lock: the last push
     * status, flags, and whether the delay was last at or above the threshold. clearPushStatus
     * wipes all three whenever a new instance becomes active.
     */
    static final SparseIntArray pushStatuses = new SparseIntArray(1);
    static final SparseIntArray pushFlags = new SparseIntArray(1);
    static final SparseBooleanArray delayTooLarge = new SparseBooleanArray(1);

    /**
     * Instance that onError shuts down and notifies; each createTranscoder call replaces it, so
     * only the latest instance hears fatal errors.
     */
    private static volatile Transcoder activeInstance;
    /**
     * Read by shouldLogKeyFrame; reset to true on construction, then set by addStreaming from the
     * push URL and by applyUsEnablePush from the capability.
     */
    private static volatile boolean logKeyFrames = true;
    /**
     * Set only at the end of globalInit, so every later call returns early.
     */
    private static volatile boolean initialized;

    private final StatusDispatcher statusCallbacks = new StatusDispatcher();
    private final ErrorDispatcher errorDispatcher = new ErrorDispatcher();
    private final SparseArray<ScreenshotTask> screenshotTasks = new SparseArray<>();
    /**
     * Maps native audio encoder handles to their listeners; every access locks the map, so the
     * native callback cannot interleave with creating or destroying an encoder.
     */
    private final LongSparseArray<MediaEncoder.AudioFrameListener> audioFrameListeners = new LongSparseArray<>(1);

    /**
     * Shared with the engine; the deprecated encodeAudioFrame overload reads it to derive a
     * timestamp.
     */
    private final EncoderStats clock;
    private final StreamEngine engine;
    /**
     * Handle of the one-second status check; it is null when the check is not running, which lets
     * startStatusCheck ignore repeated calls.
     */
    private ScheduledFuture statusCheckTask;
    /**
     * Held as Object because DisplayManager.DisplayListener exists only from API 17; it is null
     * below that level.
     */
    private final Object displayListener;

    private final DisplayManager displayManager;
    private final WindowManager windowManager;

    final ScheduledExecutorService executor;

    /**
     * Sink format used by the legacy single-stream calls; startStreaming copies it with the push
     * URL added.
     */
    @Deprecated
    private TranscoderConfigV2.SinkFormat legacySinkFormat;

    /**
     * Future of the stream started through startStreaming; the legacy setTargetDelay, getStatus
     * and stopStreamingSync do nothing or return null while it is null.
     */
    @Deprecated
    private volatile Future<Integer> legacyStreamFuture;

    volatile int previewMode;
    /**
     * Current source format; null until the first setPreviewConfig, which createTranscoder
     * performs, and later replaced by copies carrying a new activity rotation.
     */
    volatile TranscoderConfigV2.SourceFormat sourceFormat;
    volatile Camera externalCamera;
    volatile boolean muted;
    volatile boolean aecEnabled;
    /**
     * Delay in ms at or above which dispatchStatus treats a stream as late; the MAX_VALUE default
     * is practically never reached until a threshold is set.
     */
    private int largeDelayThreshold = Integer.MAX_VALUE;
    /**
     * Fixed-delay task started in the constructor and cancelled with interruption in destroy.
     */
    private final ScheduledFuture engineTask;

    long roomId;
    final List<StreamRequest> tasks = new ArrayList<>();

    volatile TranscoderCallbacks.MscStatusCallback mscStatusCallback;

    /**
     * Layout holding the preview: either a new full-size child of the caller's container or the
     * external video source's own wrapper.
     */
    final FrameLayout viewContainer;

    /**
     * Scale types and crop height kept for later reads; the executor tasks push new values to the
     * live encoders.
     */
    int previewScaleType = SCALE_TYPE_CENTER_CROP;
    int streamingScaleType = SCALE_TYPE_CENTER_CROP;
    int customCropHeight;

    private Transcoder(Context context, FrameLayout viewContainer, StreamEngine engine, EncoderStats clock, ScheduledExecutorService executor) {
        this.viewContainer = viewContainer;
        this.engine = engine;
        // Rotation tracking needs DisplayListener from API 17; on older devices all three display
        // fields stay null, and destroy then skips unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {

                }

                @Override
                public void onDisplayRemoved(int displayId) {

                }

                @Override
                public void onDisplayChanged(int displayId) {
                    // Reads the default display's rotation and lets onActivityRotationChanged
                    // decide whether it differs from the stored one.
                    if (windowManager != null) {
                        onActivityRotationChanged(windowManager.getDefaultDisplay().getRotation());
                    }
                }
            };
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Display callbacks are delivered on the main looper; windowManager is assigned just
            // before this, so the listener sees it set.
            displayManager.registerDisplayListener((DisplayManager.DisplayListener) displayListener, new Handler(Looper.getMainLooper()));
        } else {
            displayManager = null;
            displayListener = null;
            windowManager = null;
        }
        this.clock = clock;
        this.executor = executor;
        sMeasuredFrameRate = 0;
        sExpectBr = 0;
        sTotalSendFrames = 0;
        logKeyFrames = true;
        // Runs at once, then 500 ms after each run ends, so a slow native call delays the next run
        // instead of stacking runs.
        engineTask = this.executor.scheduleWithFixedDelay(() -> applyAndroidFeatures(engine), 0, STATUS_PERIOD_MS, TimeUnit.MILLISECONDS);
        PSLog.s(TAG, "transcoder create " + hashCode() + ", ver " + VERSION_CODES);
    }

    /**
     * Static helper, so the scheduled lambda needs nothing but the engine's context.
     */
    private static void applyAndroidFeatures(StreamEngine engine) {
        globalSetAndroidFeature(engine.context);
    }

    @Deprecated
    public static void globalInit(String projectName, int accountIdHead) {
        globalInit(projectName, VERSION_CODES, accountIdHead);
    }

    @Deprecated
    public static void globalInit(String projectName, String version, int accountIdHead) {
        globalInit(projectName, version, accountIdHead, "", 0);
    }

    @Deprecated
    public static void globalInit(String projectName, String version, int accountIdHead, String fileDir, int logPlace) {
        // Passes a null context, so globalInit skips the logger bridge and the AEC initialization.
        globalInit(null, projectName, accountIdHead, version, fileDir, false, logPlace);
    }

    @Deprecated
    public static void globalInit(Context context, String projectName, int accountIdHead, String version, String subDirName, boolean useInternal, int streamType) {
        // Maps the boolean to a log directory location, with true picking internal private storage
        // and false external public storage; the audio driver defaults to OBOE.
        globalInit(context, projectName, accountIdHead, version, subDirName, useInternal ? LOG_DIR_LOC_INTERNAL_PRIVATE : LOG_DIR_LOC_EXTERNAL_PUBLIC, streamType, A50_DRIVER_OBOE);
    }

    /**
     * Configures the native layers once per process and records the audio driver choice.
     */
    public static void globalInit(Context context, String projectName, int accountIdHead, String version, String subDirName, int logDirLoc, int streamType, int audioDriver) {
        // The flag is only set after every step has finished, so an exception in an earlier step
        // leaves it false, and a later call runs the whole setup again.
        if (initialized) {
            PSLog.s(TAG, "globalInit has been called before, return now.");
            return;
        }
        PSJNILib.GlobalInit(0x4000, projectName, DeviceUtil.getLogDir(context, logDirLoc, subDirName), 2, com.ixnefen.utils.DeviceUtil.getDeviceId(), projectName, version, streamType);
        PIiLiveBaseJNI.PI_set_device_info(com.ixnefen.utils.DeviceUtil.getDeviceId(), String.format(Locale.ENGLISH, "%d_%s", accountIdHead, projectName), version);
        System.loadLibrary("transcoder_jni");

        audioDriverType = audioDriver;

        // Without a context, neither the logger bridge nor the AEC library is set up.
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // Routes libaec log output into PSLog; an error that comes with a throwable gets the
            // stack trace appended.
            Logging.setLogger(new Logging.Logger() {
                @Override
                public final void severe(String tag, String message) {
                    PSLog.e(tag, message);
                }

                @Override
                public final void error(String tag, String message, Throwable e) {
                    if (e == null) {
                        PSLog.e(tag, message);
                    } else {
                        PSLog.e(tag, message + " " + ExceptionUtils.getStackTrace(e));
                    }
                }
            });
            // ALSA selects AEC mode 3; OBOE and any other driver value select mode 1.
            LibAecNative.initialize(applicationContext, audioDriver != A50_DRIVER_ALSA ? 1 : 3);
        }
        CodecRegistry.init();
        initialized = true;
        PSLog.s(TAG, "transcoder version: " + VERSION_CODES + ", device id: " + com.ixnefen.utils.DeviceUtil.getDeviceId() + ", groupId: " + projectName);
    }

    /**
     * These static synchronized methods lock Transcoder.class, the same lock that getStatus and
     * dispatchStatus take for these maps.
     */
    public static synchronized void updatePushStatus(int id, int status) {
        pushStatuses.put(id, status);
    }

    public static synchronized int getPushStatus(int id) {
        // Returns -1 for an unknown id, which is also a real status value; getStatus uses
        // Integer.MIN_VALUE as its missing marker instead.
        return pushStatuses.get(id, -1);
    }

    public static synchronized void clearPushStatus() {
        pushStatuses.clear();
        pushFlags.clear();
        delayTooLarge.clear();
    }

    public static void globalSetAndroidFeature(Context context) {
        PSJNILib.GlobalSetAndroidFeature(context);
    }

    /**
     * Creates an instance with its own new preview layout, no external video source and an
     * IdlePreprocessor.
     */
    public static Transcoder getTranscoder(ViewGroup container, int streamMode, TranscoderConfigV2.SourceFormat sourceConfig) {
        return createTranscoder(container, streamMode, sourceConfig, null, new IdlePreprocessor());
    }

    public static Transcoder getTranscoder(ViewGroup container, int streamMode, TranscoderConfigV2.SourceFormat sourceConfig, ExternalVideoSource videoSource) {
        return createTranscoder(container, streamMode, sourceConfig, videoSource, new IdlePreprocessor());
    }

    public static Transcoder getTranscoder(ViewGroup container, int streamMode, TranscoderConfigV2.SourceFormat sourceConfig, FramePreprocessor preprocessor) {
        return createTranscoder(container, streamMode, sourceConfig, null, preprocessor);
    }

    /**
     * Builds an instance from a whole config, taking the preprocessor from the primary consumer
     * factory. Only the first sink format is kept, adapted through handleLegacyUser, for the
     * legacy startStreaming path.
     */
    @Deprecated
    public static Transcoder getTranscoder(int mode, ViewGroup container, TranscoderConfigV2 config, FrameProducerFactory factory4K,
                                           PrimaryConsumerFactory primaryConsumerFactory, SecondaryConsumerFactory secondaryConsumerFactory) {
        Transcoder transcoder = getTranscoder(container, config.mode(), config.sourceFormat(), primaryConsumerFactory.getPreprocessor());
        if (!config.sinkFormats().isEmpty()) {
            transcoder.legacySinkFormat = config.sinkFormats().get(0).handleLegacyUser(config.sourceFormat());
        }
        return transcoder;
    }

    /**
     * Wires the engine and the instance together: the engine and the preprocessor get
     * back-references to the instance. The instance then becomes the active one, which also clears
     * all per-stream status maps.
     */
    private static Transcoder createTranscoder(ViewGroup container, int streamMode, TranscoderConfigV2.SourceFormat sourceConfig, ExternalVideoSource videoSource, FramePreprocessor preprocessor) {
        PSLog.s(TAG, "getTranscoder: " + LogUtil.tcsMode(streamMode) + ", " + sourceConfig);
        FrameLayout actualContainer;
        // With no external video source, a new FrameLayout is added that fills the caller's
        // container; otherwise the source supplies its own wrapper and the container gets no
        // child.
        if (videoSource == null) {
            actualContainer = new FrameLayout(container.getContext());
            container.addView(actualContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            actualContainer = videoSource.getPreviewWrapper();
        }
        EncoderStats timer = new EncoderStats(1);
        IdAllocator allocator = new IdAllocator(1);
        Context context = container.getContext().getApplicationContext();
        final StreamEngine engine = new StreamEngine(context, preprocessor, allocator, timer);
        Transcoder transcoder = new Transcoder(context, actualContainer, engine, timer, allocator);
        // This is the first call, so sourceFormat is still null, and the mode and format are
        // stored directly instead of being queued.
        transcoder.setPreviewConfig(streamMode, sourceConfig);
        engine.owner = transcoder;
        preprocessor.setTranscoder(transcoder);
        setActiveInstance(transcoder);
        // If any test-only build flag of this library is set, a warning dialog is shown on the
        // container's context; the next block does the same for libaec flags.
        if (BuildConfig.TEST_AUDIO_CAP_STUCK || BuildConfig.TEST_DUMP_YUV || BuildConfig.TEST_DUMP_H264 || BuildConfig.TEST_ENCODE_DELAY || BuildConfig.TEST_DUMP_PCM || BuildConfig.TEST_FORCE_RESTART_VE) {
            new AlertDialog.Builder(container.getContext()).setMessage("This is a test version of transcoder.").setTitle("WARNING")
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
        if (com.ixnefen.libaec.BuildConfig.TEST_DUMP_PCM || com.ixnefen.libaec.BuildConfig.TEST_FORCE_V16 || com.ixnefen.libaec.BuildConfig.TEST_FORCE_NGL
                || com.ixnefen.libaec.BuildConfig.TEST_FORCE_VBR || com.ixnefen.libaec.BuildConfig.TEST_AEC_NO_AC_RESTART || com.ixnefen.libaec.BuildConfig.TEST_FORCE_IPV6
                || com.ixnefen.libaec.BuildConfig.TEST_FORCE_SUPPORT_MP) {
            new AlertDialog.Builder(container.getContext()).setMessage("This is a test version of libAEC.").setTitle("WARNING")
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
        return transcoder;
    }

    /**
     * Static, so any component can report a fatal error. It always logs the message and stack
     * trace. Under the class lock it then queues a shutdown of the active instance's engine and
     * notifies both the error and the status callbacks. With no active instance, only the log
     * remains.
     */
    public static void onError(Throwable throwable, int error) {
        PSLog.e(TAG, "fatal error " + error + ": " + throwable.getMessage());
        PSLog.e(TAG, ExceptionUtils.getStackTrace(throwable));
        synchronized (Transcoder.class) {
            if (activeInstance == null) {
                return;
            }
            activeInstance.shutdownEngine();
            activeInstance.errorDispatcher.onFatalError2(error);
            activeInstance.statusCallbacks.onFatalError(error);
        }
    }

    public static boolean shouldLogKeyFrame() {
        return logKeyFrames;
    }

    /**
     * clearPushStatus takes the class lock itself, and the instance swap takes it again, so the
     * status maps and the active instance change in two separate critical sections.
     */
    static void setActiveInstance(Transcoder transcoder) {
        clearPushStatus();
        synchronized (Transcoder.class) {
            activeInstance = transcoder;
        }
    }

    @Override
    public final long createAudioEncoder(PslStreamingCallback.Cmd.AEConfig config, MediaEncoder.AudioFrameListener listener) {
        long handle = PSJNILib.audioEncoderInit(this, config.getFormat(), config.getBitrate(), config.getChannel(), config.getSamplerate(), config.getElementsize());
        PSLog.s(TAG, "PSJNILib.audioEncoderInit handle=" + handle);
        if (handle == 0) {
            onError(new RuntimeException("start audio encoder fail"), 1005);
            return 0;
        }
        synchronized (audioFrameListeners) {
            audioFrameListeners.put(handle, listener);
        }
        return handle;
    }

    @Override
    public final void destroyAudioEncoder(long handle) {
        if (handle == 0) {
            return;
        }

        PSJNILib.audioEncoderClose(handle);
        synchronized (audioFrameListeners) {
            audioFrameListeners.remove(handle);
        }
    }

    /**
     * Only logs the hash code, which pairs with the log written on creation.
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        PSLog.s(TAG, "transcoder finalize " + hashCode());
    }

    /**
     * Converts the Surface rotation to degrees for the log and the listener. Work is queued only
     * when a source format exists and its stored rotation differs, so repeated display events with
     * the same rotation do nothing.
     */
    public final void onActivityRotationChanged(int activityRotation) {
        int rotation = TranscoderConfigV2.rotationToDegree(activityRotation);
        PSLog.s(TAG, "onActivityRotationChanged " + rotation);
        if (sourceFormat != null && sourceFormat.activityRotation() != activityRotation) {
            executor.execute(() -> applyRotation(activityRotation, rotation));
        }
    }

    /**
     * With active sinks, each sink is reconfigured with its own id, mode and sink format plus the
     * new source format, passing true as the last argument. With no sinks, only the rotation
     * listener receives the degree value.
     */
    private void applyRotation(int activityRotation, int rotation) {
        sourceFormat = sourceFormat.toBuilder().activityRotation(activityRotation).build();
        if (engine.sinks.size() > 0) {
            int size = engine.sinks.size();
            for (int i = 0; i < size; i++) {
                FrameSink sink = engine.sinks.valueAt(i);
                engine.reconfigure(sink.getId(), sink.getMode(), sourceFormat, sink.getConfig().getSinkFormat(), true);
            }
        } else {
            if (engine.rotationListener != null) {
                engine.rotationListener.setRotation(rotation);
            }
        }
    }

    /**
     * The caller's rotation is replaced with the current one, so this call never changes rotation;
     * that is left to onActivityRotationChanged. The sink format is adapted before queuing, and
     * the final copies exist because the lambda needs effectively final locals.
     */
    public final void reconfigure(Future<Integer> f, int manualPresetMode, TranscoderConfigV2.SourceFormat newSourceFormat, TranscoderConfigV2.SinkFormat newSinkFormat) {
        newSourceFormat = newSourceFormat.toBuilder().activityRotation(sourceFormat.activityRotation()).build();
        newSinkFormat = newSinkFormat.handleLegacyUser(newSourceFormat);
        PSLog.s(TAG, "reconfigure " + f + " " + LogUtil.tcsMode(manualPresetMode) + ", " + newSourceFormat + ", " + newSinkFormat);
        TranscoderConfigV2.SourceFormat finalNewSourceFormat = newSourceFormat;
        TranscoderConfigV2.SinkFormat finalNewSinkFormat = newSinkFormat;
        executor.execute(() -> applyReconfigure(f, manualPresetMode, finalNewSourceFormat, finalNewSinkFormat));
    }

    /**
     * Blocks the executor thread on the Future until the stream id exists. A null id drops the
     * request, and any exception, including one thrown by the add itself, is only logged.
     */
    private void applyReconfigure(Future<Integer> f, int manualPresetMode, TranscoderConfigV2.SourceFormat newSourceFormat, TranscoderConfigV2.SinkFormat newSinkFormat) {
        try {
            Integer pslId = f.get();
            if (pslId != null) {
                engine.reconfigure(pslId, manualPresetMode, newSourceFormat, newSinkFormat, false);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "reconfigure error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * The first call stores the mode and format directly; later calls go through the executor, so
     * they are ordered with other engine work.
     */
    public final void setPreviewConfig(int streamMode, TranscoderConfigV2.SourceFormat sourceFormat) {
        if (this.sourceFormat == null) {
            this.previewMode = streamMode;
            this.sourceFormat = sourceFormat;
        } else {
            executor.execute(() -> applyPreviewConfig(streamMode, sourceFormat));
        }
    }

    /**
     * Compares against the stored format before replacing it, so the rotation listener hears only
     * real rotation changes, such as 0 to 90 degrees; other differences update the format without
     * any notification.
     */
    private void applyPreviewConfig(int streamMode, TranscoderConfigV2.SourceFormat sourceFormat) {
        previewMode = streamMode;
        final boolean rotationChanged = this.sourceFormat.activityRotation() != sourceFormat.activityRotation();
        if (rotationChanged) {
            if (engine.rotationListener != null) {
                engine.rotationListener.setRotation(TranscoderConfigV2.rotationToDegree(sourceFormat.activityRotation()));
            }
        }
        this.sourceFormat = sourceFormat;
    }

    /**
     * Queued, so the engine starts after any configuration queued earlier.
     */
    public final void start() {
        PSLog.s(TAG, "start");
        executor.execute(engine::start);
    }

    /**
     * Key-frame logging stays on unless the push URL holds a "us=" parameter other than "us=0": a
     * URL ending "?us=2" turns it off, while "?us=0" keeps it on. The returned Future yields the
     * native stream id that the other per-stream calls need.
     */
    public final Future<Integer> addStreaming(int manualPresetMode, TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat _sinkFormat) {
        logKeyFrames = !_sinkFormat.url().contains("us=") || _sinkFormat.url().contains("us=0");
        _sinkFormat = _sinkFormat.handleLegacyUser(sourceFormat);
        StreamRequest task = new StreamRequest(manualPresetMode, sourceFormat, _sinkFormat);
        PSLog.s(TAG, "addStreaming " + task);
        return executor.submit(() -> startStreamTask(task));
    }

    /**
     * Passes 0 where a recording passes 1, and -1 where addSink passes its preallocated sink id.
     */
    private Integer startStreamTask(StreamRequest task) throws Exception {
        return engine.addStream(0, -1, task);
    }

    public final Future<Integer> addRecording(int manualPresetMode, TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat) {
        sinkFormat = sinkFormat.handleLegacyUser(sourceFormat);
        PSLog.s(TAG, "addRecording " + sinkFormat);
        TranscoderConfigV2.SinkFormat finalSinkFormat = sinkFormat;
        return executor.submit(() -> startRecordingTask(manualPresetMode, sourceFormat, finalSinkFormat));
    }

    private Integer startRecordingTask(int manualPresetMode, TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat) throws Exception {
        return engine.addStream(1, -1, new StreamRequest(manualPresetMode, sourceFormat, sinkFormat));
    }

    /**
     * Reuses the stream removal path with stop mode 1.
     */
    public final void removeRecording(Future<Integer> id) {
        PSLog.s(TAG, "removeRecording");
        removeStreaming(id, 1);
    }

    /**
     * True only when at least one stream exists and the engine's push is not paused.
     */
    public final boolean streaming() {
        return streamingCount() > 0 && !engine.pushPaused;
    }

    public final int streamingCount() {
        return engine.streamCount();
    }

    public final void setTargetDelay(Future<Integer> id, int delay) {
        executor.execute(() -> applyTargetDelay(id, delay));
    }

    /**
     * Waits for the stream id, then resets that stream's target delay through the push controller
     * with a zero code.
     */
    private void applyTargetDelay(Future<Integer> id, int delay) {
        try {
            Integer pslId = id.get();
            if (pslId == null) {
                PSLog.e(TAG, "setTargetDelay null pslId");
                return;
            }
            PSLog.s(TAG, "setTargetDelay " + delay + " @ " + pslId);
            engine.pushController.resetTargetDelay(pslId, delay, CODE_NONE);
        } catch (Exception e) {
            PSLog.e(TAG, "setTargetDelay error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public final void postIAEvent(Future<Integer> id, int kind, String msg, long us_timestamp) {
        executor.execute(() -> applyIAEvent(id, kind, msg, us_timestamp));
    }

    /**
     * Static because it uses only the native layer; a null id or a failed add is logged and
     * nothing is sent.
     */
    private static void applyIAEvent(Future<Integer> id, int kind, String msg, long us_timestamp) {
        try {
            Integer pslId = id.get();
            if (pslId == null) {
                PSLog.e(TAG, "postIAEvent null pslId");
                return;
            }
            PSJNILib.postIAEvent2(pslId, kind, msg, us_timestamp);
        } catch (Exception e) {
            PSLog.e(TAG, "postIAEvent error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Called back by the native encoder. It scans the map under its lock and hands the frame to
     * the listener registered for this handle; an unknown handle does nothing.
     */
    public final void onAudioFrameEncoded(long handle, long psTime, int flag, long opaqueData, long length, long pts) {
        synchronized (audioFrameListeners) {
            final int size = audioFrameListeners.size();
            for (int i = 0; i < size; i++) {
                if (audioFrameListeners.keyAt(i) == handle) {
                    audioFrameListeners.valueAt(i).onAudioFrame(handle, psTime, flag, opaqueData, length, pts);
                }
            }
        }
    }

    /**
     * Written on the engine from the executor thread, so it is ordered with other engine work.
     */
    private void applyPushFailTimeout(int timeout) {
        engine.pushFailTimeout = timeout;
    }

    public final void setPushFailTimeout(int timeout) {
        executor.execute(() -> applyPushFailTimeout(timeout));
    }

    /**
     * The methods that deliver capture data lock the engine, so their lookups cannot race with
     * sources being added or removed. They silently ignore ids whose source is missing or of
     * another kind.
     */
    public final void onAudioCaptureStarted(int id, AudioRecord recorder) {
        synchronized (engine) {
            final MediaSource source = engine.sources.get(id);
            if (source instanceof AudioCaptureSource) {
                ((AudioCaptureSource) source).setAudioSessionId(recorder.getAudioSessionId());
            }
        }
    }

    /**
     * Forwards a PCM buffer with its capture and expected send times; fillZero is passed through
     * unchanged.
     */
    public final void encodeAudioFrame(int id, byte[] buffer, int lengthBytes, long timeUs, long expectedSendTimeUs, boolean fillZero) {
        synchronized (engine) {
            final MediaSource source = engine.sources.get(id);
            if (source instanceof AudioCaptureSource) {
                ((AudioCaptureSource) source).onAudioFrame(buffer, lengthBytes, timeUs, expectedSendTimeUs, fillZero);
            }
        }
    }

    /**
     * Forwards a byte-array video frame with its size, matrix dimensions and capture time to the
     * capture source.
     */
    public final void encodeVideoFrame(int id, byte[] buffer, int width, int height, int matrixRows, int matrixColumns, long electricTimeUs) {
        synchronized (engine) {
            final MediaSource source = engine.sources.get(id);
            if (source instanceof VideoCaptureSource) {
                ((VideoCaptureSource) source).onByteFrame(buffer, width, height, matrixRows, matrixColumns, electricTimeUs);
            }
        }
    }

    /**
     * Not locked like the other frame methods: it is queued, so the shared surface is created and
     * registered on the executor thread.
     */
    public final void onVideoCaptureStarted(int id, EGLContext context, int matrixRows, int matrixColumns) {
        PSLog.s(TAG, "onVideoCaptureStarted @" + id + " " + matrixRows + "x" + matrixColumns + " " + context);
        executor.execute(() -> attachEglContext(context, matrixRows, matrixColumns, id));
    }

    /**
     * Matrix rows and columns arrive here as width and height. The surface is stored in
     * engine.surfaces before the source lookup, so it is kept even when no VideoCaptureSource has
     * this id.
     */
    private void attachEglContext(EGLContext context, int width, int height, int id) {
        SharedEglSurface sharedEglSurface = new SharedEglSurface(context, width, height);
        engine.surfaces.put(id, sharedEglSurface);
        final MediaSource source = engine.sources.get(id);
        if (source instanceof VideoCaptureSource) {
            ((VideoCaptureSource) source).setSharedSurface(sharedEglSurface);
        }
    }

    public final void setExternalCamera(Camera camera) {
        externalCamera = camera;
    }

    public final void encodeVideoFrame(int id, int texture, int matrixRows, int matrixColumns, long electricTimeUs) {
        synchronized (engine) {
            final MediaSource source = engine.sources.get(id);
            if (source instanceof VideoCaptureSource) {
                ((VideoCaptureSource) source).onTextureFrame(texture, matrixRows, matrixColumns, electricTimeUs);
            }
        }
    }

    public final void setAudioCaptureCallback(TranscoderCallbacks.AudioCaptureCallback callback) {
        executor.execute(() -> applyAudioCaptureCallback(callback));
    }

    /**
     * Stores the callback on the engine and also hands it to each AecAudioSource present now.
     */
    private void applyAudioCaptureCallback(TranscoderCallbacks.AudioCaptureCallback callback) {
        engine.audioCaptureCallback = callback;
        final int numSources = engine.sources.size();
        for (int i = 0; i < numSources; i++) {
            final MediaSource source = engine.sources.valueAt(i);
            if (source instanceof AecAudioSource) {
                ((AecAudioSource) source).setAudioCaptureCallback(callback);
            }
        }
    }

    /**
     * Sends an encoded video frame to every sink on the source's video route. Both timestamps are
     * divided by 100, so 2,500,000 µs becomes 25,000, and the native base layer's current pzvt
     * value is attached. Route entries without a live sink are skipped.
     */
    public final void sendVideoFrame(int sourceId, byte[] buffer, int toBeDeleted, boolean forceKeyframe, long psTimestampUs, long timestampUs) {
        synchronized (engine) {
            final List<Integer> route = engine.videoRoutes.get(sourceId);
            if (route != null) {
                final int size = route.size();
                for (int i = 0; i < size; i++) {
                    FrameSink sink = engine.sinks.get(route.get(i));
                    if (sink != null) {
                        sink.sendVideo(buffer, toBeDeleted, forceKeyframe, psTimestampUs / 100L, PIiLiveBaseJNI.getPzvt(), timestampUs / 100L);
                    }
                }
            }
        }
    }

    /**
     * Routes like sendVideoFrame but over dataRoutes, with -1 in place of the second timestamp.
     */
    public final void sendDataFrame(int sourceId, byte[] buffer, int toBeDeleted, boolean forceKeyframe, long psTimestampUs) {
        synchronized (engine) {
            final List<Integer> route = engine.dataRoutes.get(sourceId);
            if (route != null) {
                final int size = route.size();
                for (int i = 0; i < size; i++) {
                    FrameSink sink = engine.sinks.get(route.get(i));
                    if (sink != null) {
                        sink.sendData(buffer, toBeDeleted, forceKeyframe, psTimestampUs / 100L, PIiLiveBaseJNI.getPzvt(), -1);
                    }
                }
            }
        }
    }

    public final void toggleMute(boolean mute) {
        executor.execute(() -> applyMute(mute));
    }

    /**
     * Records the mute state and applies it to every microphone source present now.
     */
    private void applyMute(boolean mute) {
        muted = mute;
        final int numSources = engine.sources.size();
        for (int i = 0; i < numSources; i++) {
            final MediaSource source = engine.sources.valueAt(i);
            if (source instanceof MicrophoneSource) {
                ((MicrophoneSource) source).setMuted(mute);
            }
        }
    }

    public final void setFixedGain(float gain) {
        executor.execute(() -> applyFixedGain(gain));
    }

    /**
     * Applies the gain to every microphone source present now.
     */
    private void applyFixedGain(float gain) {
        final int numSources = engine.sources.size();
        for (int i = 0; i < numSources; i++) {
            final MediaSource source = engine.sources.valueAt(i);
            if (source instanceof MicrophoneSource) {
                ((MicrophoneSource) source).setFixedGain(gain);
            }
        }
    }

    public final void setScreencastPauseUpdating(boolean pause) {
        executor.execute(() -> applyScreencastPause(pause));
    }

    /**
     * Pauses or resumes updating on every screencast source present now.
     */
    private void applyScreencastPause(boolean pause) {
        final int numSources = engine.sources.size();
        for (int i = 0; i < numSources; i++) {
            final MediaSource source = engine.sources.valueAt(i);
            if (source instanceof ScreencastSource) {
                ((ScreencastSource) source).setPauseUpdating(pause);
            }
        }
    }

    public final void toggleAec(boolean enable) {
        PSLog.s(TAG, "toggleAec: " + enable);
        executor.execute(() -> applyAec(enable));
    }

    /**
     * Returns at once when the state is unchanged. The native APM switch and the flag always
     * follow the request, but existing AecAudioSources are updated only while streaming() is true.
     */
    private void applyAec(boolean enable) {
        if (enable == aecEnabled) {
            return;
        }
        aecEnabled = enable;
        LibAecNative.APMToggleAec(enable);

        if (streaming()) {
            final int numSources = engine.sources.size();
            for (int i = 0; i < numSources; i++) {
                final MediaSource source = engine.sources.valueAt(i);
                if (source instanceof AecAudioSource) {
                    ((AecAudioSource) source).setAec(enable);
                }
            }
        }
    }

    public final boolean getToggleAecStatus() {
        return aecEnabled;
    }

    /**
     * Returns the amplitude of the first MicrophoneSource found, or -1 when there is none or
     * iterating throws. It reads the engine's sources directly, without the engine lock or the
     * executor.
     */
    public final int getAudioRecordAmplitude() {
        try {
            for (int i = 0, n = engine.sources.size(); i < n; i++) {
                MediaSource source = engine.sources.valueAt(i);
                if (source instanceof MicrophoneSource) {
                    return ((MicrophoneSource) source).getAmplitude();
                }

            }
        } catch (Exception ignored) {

        }
        return -1;
    }

    public final void removeStreaming(Future<Integer> id, int startMode) {
        PSLog.s(TAG, "removeStreaming " + LogUtil.stopReason(startMode));
        executor.execute(() -> applyRemoveStreaming(id, startMode));
    }

    /**
     * With no streams, it logs and returns without waiting on the Future.
     */
    private void applyRemoveStreaming(Future<Integer> id, int startMode) {
        if (streamingCount() == 0) {
            PSLog.e(TAG, "removeStreaming but no streaming");
            return;
        }
        try {
            Integer pslId = id.get();
            if (pslId != null) {
                engine.removeStream(pslId, startMode);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "removeStreaming error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public final void stop(int startMode) {
        stop(startMode, 0);
    }

    /**
     * The engine receives the second argument as its stop action; the log reports that action
     * together with the current stream count.
     */
    public final void stop(int startMode, int accountIdHead) {
        PSLog.s(TAG, "stop, streamingCount " + streamingCount() + ", action " + LogUtil.stopAction(accountIdHead));
        executor.execute(() -> applyStop(accountIdHead));
    }

    private void applyStop(int accountIdHead) {
        engine.stop(accountIdHead);
    }

    /**
     * Synchronized on the instance, the same lock used for scheduling, cancelling and running
     * screenshots. It stops display events, cancels the feature task with interruption, lets the
     * engine destroy itself with the action, releases the callback dispatchers and forgets pending
     * screenshots. A screenshot job that still fires afterwards finds no task and returns.
     */
    public final synchronized void destroy(Action0 action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && displayManager != null) {
            if (displayListener instanceof DisplayManager.DisplayListener) {
                displayManager.unregisterDisplayListener((DisplayManager.DisplayListener) displayListener);
            }
        }
        engineTask.cancel(true);
        engine.destroy(action);
        statusCallbacks.release();
        errorDispatcher.release();
        screenshotTasks.clear();
    }

    //== Camera API ==

    public final boolean switchCamera(int facing) {
        // Returns true at once because the switch runs later on the executor; the outcome of the
        // switch is not reported here.
        PSLog.s(TAG, "switchCamera to " + LogUtil.cameraFace(facing));
        executor.execute(() -> applyCameraSwitch(facing));
        return true;
    }

    /**
     * Acts only when a video source exists: it switches the camera, tells the engine the camera
     * changed, then restarts capture.
     */
    private void applyCameraSwitch(int facing) {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            videoSource.switchCamera(facing);
            engine.onCameraChanged(1);
            engine.restartCapture();
        }
    }

    /**
     * The field changes on the caller's thread right away, while live encoders are updated later
     * on the executor.
     */
    public final void setPreviewScaleType(int scaleType) {
        this.previewScaleType = scaleType;
        executor.execute(() -> applyPreviewScale(scaleType));
    }

    /**
     * Only ResizableEncoder instances take the preview scale type, with zero as the second
     * argument.
     */
    private void applyPreviewScale(int scaleType) {
        final int numEncoders = engine.encoders.size();
        for (int i = 0; i < numEncoders; i++) {
            final MediaEncoder encoder = engine.encoders.valueAt(i);
            if (encoder instanceof ResizableEncoder) {
                ((ResizableEncoder) encoder).setOutputSize(scaleType, CODE_NONE);
            }
        }
    }

    public final void setStreamingScaleType(int scaleType) {
        this.streamingScaleType = scaleType;
        this.customCropHeight = CODE_NONE;
        executor.execute(() -> applyStreamingScale(scaleType));
    }

    /**
     * Applies the scale type to every VideoEncoder, with zero as the second argument.
     */
    private void applyStreamingScale(int scaleType) {
        final int numEncoders = engine.encoders.size();
        for (int i = 0; i < numEncoders; i++) {
            final MediaEncoder encoder = engine.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setOutputSize(scaleType, CODE_NONE);
            }
        }
    }

    public final void setScreencastCustomCrop(int width, int height) {
        this.streamingScaleType = width;
        this.customCropHeight = height;
        executor.execute(() -> applyScreencastCrop(width, height));
    }

    /**
     * Passes the crop width and height to every VideoEncoder's setOutputSize.
     */
    private void applyScreencastCrop(int width, int height) {
        final int numEncoders = engine.encoders.size();
        for (int i = 0; i < numEncoders; i++) {
            final MediaEncoder encoder = engine.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setOutputSize(width, height);
            }
        }
    }

    /**
     * The camera queries read engine.videoSource once into a local, so the value cannot change
     * between the check and the call. Without a camera source, the face reports front and the
     * sensor degree reports 0.
     */
    public final int currentCameraFace() {
        final VideoSource videoSource = engine.videoSource;
        return videoSource instanceof CameraSource ? ((CameraSource) videoSource).getFacing() : CAMERA_FACE_FRONT;
    }

    public final int getCameraSensorDegree() {
        final VideoSource videoSource = engine.videoSource;
        return videoSource instanceof CameraSource ? ((CameraSource) videoSource).getSensorDegree() : 0;
    }

    /**
     * Preview size comes from the video source's input size, or 0 when there is no source.
     */
    public final int currentPreviewWidth() {
        final VideoSource videoSource = engine.videoSource;
        return videoSource == null ? 0 : videoSource.getVideoInputWidth();
    }

    public final int currentPreviewHeight() {
        final VideoSource videoSource = engine.videoSource;
        return videoSource == null ? 0 : videoSource.getVideoInputHeight();
    }

    /**
     * This and the other camera controls act directly on the caller's thread instead of going
     * through the executor.
     */
    public final boolean toggleTorch(boolean open) {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            return videoSource.toggleTorch(open);
        } else {
            return false;
        }
    }

    public final void setExposure(int exposure) {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            videoSource.setExposure(exposure);
        }
    }

    public final int getMaxExposure() {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            return videoSource.getMaxExposure();
        } else {
            return CODE_NONE;
        }
    }

    public final int getMinExposure() {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            return videoSource.getMinExposure();
        } else {
            return CODE_NONE;
        }
    }

    public final float getExposureStep() {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            return videoSource.getExposureStep();
        } else {
            return 0;
        }
    }

    public final void setFocus(float x, float y) {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            videoSource.setFocus(x, y);
        }
    }

    public final int getMaxZoom() {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            return videoSource.getMaxZoom();
        } else {
            return CODE_NONE;
        }
    }

    public final void setZoom(int zoom) {
        final VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            videoSource.setZoom(zoom);
        }
    }

    /**
     * Null without a video source; saveFrame and screenshots read from this view.
     */
    public final TextureView getView() {
        final VideoSource videoSource = engine.videoSource;
        return videoSource == null ? null : videoSource.getPreview();
    }

    public final FrameLayout getViewContainer() {
        return viewContainer;
    }

    /**
     * Returns null instead of blocking when nothing is streaming or the add has not finished; a
     * null id or a failed add also gives null.
     */
    public final Status getStatus(Future<Integer> f) {
        if (!streaming() || !f.isDone()) {
            return null;
        }
        try {
            Integer pslId = f.get();
            if (pslId != null) {
                return getStatus(pslId);
            }
            //null pslId
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the status under the class lock, with Integer.MIN_VALUE as the missing marker, so a
     * stored -1 still yields a Status. Negative ids and ids that never got a status return null.
     * Otherwise the bitrates, delay, total sent and PLR come from native calls, and the frame
     * rate, expected bitrate and send count come from the static counters.
     */
    public final Status getStatus(int pslId) {
        final int status;
        synchronized (Transcoder.class) {
            status = pushStatuses.get(pslId, Integer.MIN_VALUE);
        }
        if (pslId < 0 || status == Integer.MIN_VALUE) {
            return null;
        }
        return new Status(PSJNILib.getdatabr2(pslId), PSJNILib.getnetbr2(pslId),
                PSJNILib.getdelayms2(pslId), status,
                sMeasuredFrameRate, sExpectBr, sTotalSendFrames, PSJNILib.getTotalSent(),
                PSJNILib.getPLR());
    }

    /**
     * Copies the current preview TextureView content into a Bitmap, or returns null without a
     * preview.
     */
    public final Bitmap saveFrame() {
        final TextureView view = getView();
        return view == null ? null : view.getBitmap();
    }

    /**
     * Only non-empty paths ending in ".png" are accepted; anything else returns -1. The task is
     * stored before any job is scheduled, so cancel can find it at once. Timing uses the native
     * pzvt clock: with ptsMs 5000 and now 4200, the job runs after 800 ms, while a ptsMs at or
     * before now runs as soon as the executor is free.
     */
    public final synchronized int scheduleScreenshot(long ptsMs, final String path, final TranscoderCallbacks.ScheduledScreenshotCallback callback) {
        PSLog.s(TAG, "scheduleScreenshot " + ptsMs + " " + path + ", cur pzvt " + PIiLiveBaseJNI.getPzvt());

        if (TextUtils.isEmpty(path) || !path.endsWith(".png")) {
            return -1;
        }

        ScreenshotTask task = new ScreenshotTask(ptsMs, path, ThreadedCallbacks.create(TranscoderCallbacks.ScheduledScreenshotCallback.class, callback));
        screenshotTasks.put(task.getId(), task);
        final Runnable job = () -> runScreenshot(task);

        final long now = PIiLiveBaseJNI.getPzvt();
        if (ptsMs <= now) {
            executor.execute(job);
        } else {
            executor.schedule(job, ptsMs - now, TimeUnit.MILLISECONDS);
        }
        return task.getId();
    }

    private void runScreenshot(ScreenshotTask task) {
        doScreenshot(task);
    }

    /**
     * Removing the entry is what stops a pending job, because doScreenshot checks the map under
     * the same lock; task.cancel also informs the task itself. Unknown or already finished ids
     * only log.
     */
    public final synchronized void cancelScheduledScreenshot(int taskId) {
        PSLog.s(TAG, "cancelScheduledScreenshot " + taskId);
        final ScreenshotTask task = screenshotTasks.get(taskId);
        if (task == null) {
            PSLog.s(TAG, "cancelScheduledScreenshot fail, task not exist " + taskId);
            return;
        }

        screenshotTasks.delete(taskId);
        task.cancel();
    }

    /**
     * Device support is checked on the caller's thread; without UAC A50 support, the request is
     * dropped with a log.
     */
    public final void usEnablePush(Future<Integer> f, int capability) {
        if (!com.ixnefen.utils.DeviceUtil.supportUacA50()) {
            PSLog.e(TAG, "usEnablePush fail: device not supported");
            return;
        }
        executor.execute(() -> applyUsEnablePush(f, capability));
    }

    /**
     * After enabling, key-frame logging is on only for capabilities other than 0, 100 and 200, so
     * 300 turns it on.
     */
    private void applyUsEnablePush(Future<Integer> f, int capability) {
        try {
            Integer pslId = f.get();
            if (pslId == null) {
                return;
            }
            engine.pushController.usEnablePush(pslId, capability, CODE_NONE);
            logKeyFrames = capability != CODE_NONE && capability != US_CAPABILITY_100 && capability != US_CAPABILITY_200;
        } catch (Exception e) {
            PSLog.e(TAG, "usEnablePush error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Queued; waits for the stream id, then passes the rule string to the native layer, and drops
     * the request when the id is null.
     */
    public final void nsTestRule(Future<Integer> f, String rule) {
        executor.execute(() -> applyNsTestRule(f, rule));
    }

    private static void applyNsTestRule(Future<Integer> f, String rule) {
        try {
            Integer pslId = f.get();
            if (pslId == null) {
                return;
            }
            PSLog.s(TAG, "nstestRule " + pslId + " " + rule);
            PSJNILib.nstestRule(pslId, rule);
        } catch (Exception e) {
            PSLog.e(TAG, "nsTestRule error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public final String reportUsPushState(Future<Integer> future) {
        return null;
    }

    /**
     * Returns the native capability string, or null when the add has not finished, produced no id
     * or failed.
     */
    public final String getCap(Future<Integer> future) {
        if (!future.isDone()) {
            return null;
        }
        try {
            Integer pslId = future.get();
            if (pslId == null) {
                return null;
            }
            return PSJNILib.getCap(pslId);
        } catch (Exception e) {
            PSLog.e(TAG, "getCap error: " + ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Reports 100 unless four conditions hold: the Future is done, its id yields a parsed report
     * with a capability of at least 300, the device supports UAC A50, and LibUAC is available. A
     * report of 400 on a supported device returns 400, while 200 or a null parse returns 100.
     */
    public final int usDevice_ReportCapablity(Future<Integer> future) {
        if (!future.isDone()) {
            return US_CAPABILITY_100;
        }
        try {
            Integer pslId = future.get();
            if (pslId == null) {
                return US_CAPABILITY_100;
            }
            String serialized = PSJNILib.getCap(pslId);
            CapabilityReport report = engine.capabilityParser.parse(serialized, CapabilityReport.class);
            return (report != null && report.getCapability() >= US_CAPABILITY_300 && com.ixnefen.utils.DeviceUtil.supportUacA50() && LibUAC.available()) ? report.getCapability() : US_CAPABILITY_100;
        } catch (Exception e) {
            PSLog.e(TAG, "getCap error: " + ExceptionUtils.getStackTrace(e));
        }
        return US_CAPABILITY_100;
    }

    /**
     * Queued; waits for the stream id, then sets the role in the native layer, and drops the
     * request when the id is null.
     */
    public final void setMasterSlave(Future<Integer> f, int role) {
        executor.execute(() -> applyMasterSlave(f, role));
    }

    private static void applyMasterSlave(Future<Integer> f, int role) {
        try {
            Integer pslId = f.get();
            if (pslId == null) {
                return;
            }
            PSLog.s(TAG, "setMasterSlave " + pslId + " " + role);
            PSJNILib.setMasterSlave(pslId, role);
        } catch (Exception e) {
            PSLog.e(TAG, "setMasterSlave error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Synchronized on the instance, so it cannot interleave with cancel or destroy; a task missing
     * from the map was cancelled and is skipped. The frame is written as PNG, a lossless format
     * that ignores the quality of 90. A null bitmap returns without completing or failing the
     * task. In every case the finally block closes the stream and removes the task from the map.
     */
    private synchronized void doScreenshot(final ScreenshotTask task) {
        PSLog.s(TAG, "doScreenshot " + task.getId() + " " + task.getPath() + " " + PIiLiveBaseJNI.getPzvt());
        if (screenshotTasks.indexOfKey(task.getId()) < 0) {
            PSLog.s(TAG, "doScreenshot canceled " + task.getId());
            return;
        }

        FileOutputStream fileOutputStream = null;
        try {
            final Bitmap bitmap = saveFrame();
            if (bitmap == null) {
                PSLog.e(TAG, "doScreenshot bitmap is null");
                return;
            }
            fileOutputStream = new FileOutputStream(task.getPath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            task.complete();
        } catch (IOException e) {
            PSLog.e(TAG, "doScreenshot compress fail " + ExceptionUtils.getStackTrace(e));
            task.fail(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            screenshotTasks.delete(task.getId());
        }
    }

    /**
     * Each callback is wrapped by ThreadedCallbacks before it is added; the same wrapping applies
     * to error, preview and MSC callbacks.
     */
    public final void addStatusCallback(TranscoderCallbacks.StatusCallback statusCallback) {
        this.statusCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.StatusCallback.class, statusCallback));
    }

    public final void addErrorCallback(TranscoderCallbacks.ErrorCallback errorCallback) {
        this.errorDispatcher.add(ThreadedCallbacks.create(TranscoderCallbacks.ErrorCallback.class, errorCallback));
    }

    public final void addPreviewCallback(TranscoderCallbacks.PreviewCallback previewCallback) {
        PSLog.s(TAG, "addPreviewCallback " + previewCallback);
        this.engine.previewCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.PreviewCallback.class, previewCallback));
    }

    /**
     * Replaces any earlier MSC callback instead of adding to it.
     */
    public final void setMscStatusCallback(TranscoderCallbacks.MscStatusCallback callback) {
        mscStatusCallback = ThreadedCallbacks.create(TranscoderCallbacks.MscStatusCallback.class, callback);
    }

    /**
     * Takes effect on dispatchStatus's next run.
     */
    public final void setLargeDelayNotificationThreshold(int ms) {
        largeDelayThreshold = ms;
    }

    /**
     * Stored in roomId.
     */
    public final void reportJoinRoom(long timestampMs) {
        roomId = timestampMs;
    }

    /**
     * Queued, so a fatal shutdown runs after the tasks already waiting on the executor.
     */
    private void shutdownEngine() {
        executor.execute(engine::shutdown);
    }

    @Deprecated
    public final void setExternalPreview(final View view, int viewWidth, int viewHeight) {
        // Allocates a new data source id on every call.
        setExternalPreview(TranscoderConfigV2.allocDataSourceId(), view, viewWidth, viewHeight);
    }

    /**
     * The sink id is allocated on the caller's thread and returned before the engine adds the
     * sink. The queued task reads previewMode and sourceFormat when it runs, not when it is
     * queued, and its Future is discarded.
     */
    @Deprecated
    public final int addSink(TranscoderConfigV2.SinkFormat sinkFormat) {
        PSLog.s(TAG, "addSink " + sinkFormat);
        int sinkId = FrameSink.allocId();
        sinkFormat = sinkFormat.handleLegacyUser(sourceFormat);
        final TranscoderConfigV2.SinkFormat finalSinkFormat = sinkFormat;
        executor.submit(() -> startSinkTask(sinkId, finalSinkFormat));
        return sinkId;
    }

    @Deprecated
    public final void removeSink(int sinkId) {
        // Wraps the plain id in a PslId, so it goes through the Future-based removal path with
        // stop mode 1.
        removeRecording(new PslId(sinkId));
    }

    private Integer startSinkTask(int sinkId, TranscoderConfigV2.SinkFormat sinkFormat) throws Exception {
        return engine.addStream(1, sinkId, new StreamRequest(previewMode, sourceFormat, sinkFormat));
    }

    /**
     * With a legacy stream running, the first sink format reconfigures it. Otherwise the source
     * format and sink format are stored directly for a later startStreaming. An empty sink list
     * changes nothing.
     */
    @Deprecated
    public final void reconfigure(TranscoderConfigV2 config) {
        if (config.sinkFormats().isEmpty()) {
            return;
        }
        if (legacyStreamFuture != null) {
            reconfigure(legacyStreamFuture, config.mode(), config.sourceFormat(), config.sinkFormats().get(0));
        } else {
            sourceFormat = config.sourceFormat();
            legacySinkFormat = config.sinkFormats().get(0);
        }
    }

    @Deprecated
    public final void startStreaming(String pushUrl) {
        // Needs legacySinkFormat already set, by the legacy getTranscoder, reconfigure or
        // setLegacySinkFormat. It copies that format with the new push URL and keeps the Future
        // for the other legacy calls.
        legacySinkFormat = legacySinkFormat.toBuilder().pushUrl(pushUrl).build();
        legacyStreamFuture = addStreaming(previewMode, sourceFormat, legacySinkFormat);
    }

    @Deprecated
    public final void resumeStreaming(boolean resume) {
    }

    @Deprecated
    public final void setTargetDelay(int delay) {
        if (legacyStreamFuture != null) {
            setTargetDelay(legacyStreamFuture, delay);
        }
    }

    @Deprecated
    public final Status getStatus() {
        if (legacyStreamFuture == null) {
            return null;
        }
        return getStatus(legacyStreamFuture);
    }

    @Deprecated
    public final void stopStreaming(int startMode) {
        removeStreaming(legacyStreamFuture, startMode);
    }

    /**
     * Unlike stopStreaming, it removes the stream on the caller's thread, blocking until the add's
     * id is ready, without passing through the executor.
     */
    @Deprecated
    public final void stopStreamingSync(int startMode) {
        if (legacyStreamFuture == null) {
            return;
        }
        try {
            Integer pslId = legacyStreamFuture.get();
            if (pslId != null) {
                engine.removeStream(pslId, startMode);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "stopStreamingSync error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Does nothing when the check is already running; otherwise engine.checkStatus runs one second
     * later and then one second after each run ends.
     */
    final void startStatusCheck() {
        PSLog.s(TAG, "startStatusCheck");
        if (statusCheckTask != null) {
            return;
        }
        statusCheckTask = executor.scheduleWithFixedDelay(engine::checkStatus, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Receives a stream's new and previous push status, and status callbacks fire only on a
     * change. -1, 31 and 32 go to the capture callback and 12 to the network callback. 0 goes to
     * whichever side the previous value came from: 31 to 0 reports capture, 12 to 0 reports
     * network, and any other previous value reports nothing. Other new values are silent.
     */
    final void dispatchStatus(int pslId, int pushStatus, int previousStatus, TranscoderCallbacks.StatusCallback callback) {
        if (previousStatus != pushStatus) {
            // -1, 31 and 32 are reported as capture statuses, 12 as a network status
            switch (pushStatus) {
                case -1:
                case 31:
                case 32:
                    callback.onCaptureStatusChanged(pslId, pushStatus);
                    break;
                case 0:
                    if (previousStatus == -1
                            || previousStatus == 31
                            || previousStatus == 32) {
                        callback.onCaptureStatusChanged(pslId, pushStatus);
                    } else if (previousStatus == 12) {
                        callback.onNetworkStatusChanged(pslId, pushStatus);
                    }
                    break;
                case 12:
                    callback.onNetworkStatusChanged(pslId, pushStatus);
                    break;
            }
        }
        // The delay check runs on every call. Storing the new flag under the class lock and
        // comparing it with the old one makes onDelayTooLarge fire on both edges. With a 2000 ms
        // threshold, delays of 1500, 2500, 2600 and 1800 notify at 2500 and again at 1800.
        int delay = PSJNILib.getdelayms2(pslId);
        boolean tooLarge = delay >= largeDelayThreshold;
        boolean cached;
        synchronized (Transcoder.class) {
            cached = delayTooLarge.get(pslId, false);
            delayTooLarge.put(pslId, tooLarge);
        }
        if (tooLarge != cached) {
            statusCallbacks.onDelayTooLarge(pslId, delay);
        }
    }

    /**
     * Cancels without interrupting a check that is running, and clears the handle so
     * startStatusCheck can start again.
     */
    final void stopStatusCheck() {
        PSLog.s(TAG, "stopStatusCheck");
        if (statusCheckTask != null) {
            statusCheckTask.cancel(false);
            statusCheckTask = null;
        }
    }

    @Deprecated
    public final void setEGLContext(EGLContext context) {
        onVideoCaptureStarted(context, sourceFormat.previewWidth(), sourceFormat.previewHeight());
    }

    @Deprecated
    public final void encodeAudioFrame(byte[] buffer, int lengthBytes) {
        encodeAudioFrame(buffer, lengthBytes, -1L);
    }

    @Deprecated
    public final void encodeAudioFrame(byte[] buffer, int lengthBytes, long timeStamp) {
        // Multiplies the clock value by 10000, so 7 becomes 70000, before handing it to the
        // four-argument overload.
        encodeAudioFrame(buffer, lengthBytes, clock.getTimestamp() * 10000L, timeStamp);
    }

    @Deprecated
    public final void setExternalPreview(View view) {
        // Uses the current source format's preview width and height as the view size.
        setExternalPreview(view, sourceFormat.previewWidth(), sourceFormat.previewHeight());
    }

    @Deprecated
    public final void onAudioCaptureStarted(AudioRecord recorder) {
    }

    @Deprecated
    public final void onVideoCaptureStarted(EGLContext context, int width, int height) {
    }

    @Deprecated
    public final void setDataEncoderEvents(TranscoderCallbacks.VideoEncoderControl callback) {
    }

    @Deprecated
    public final void setExternalPreview(int sourceFormat, final View view, int viewWidth, int viewHeight) {
    }

    @Deprecated
    public final void encodeVideoFrame(byte[] buffer, int width, int strideWidth, int height, int strideHeight, long electricTimeUs) {
    }

    public final void setVideoEncoderEvents(int id, TranscoderCallbacks.VideoEncoderControl callback) {
    }

    public final void setDataEncoderEvents(int id, TranscoderCallbacks.VideoEncoderControl callback) {
    }

    @Deprecated
    public final void setLegacySinkFormat(TranscoderConfigV2.SinkFormat sinkFormat) {
        // Adapted against the source format current at the time of the call.
        this.legacySinkFormat = sinkFormat.handleLegacyUser(sourceFormat);
    }

    @Deprecated
    public final void setScaleType(int scaleType, int offsetY) {
    }

    @Deprecated
    public final void setVideoEncoderEvents(TranscoderCallbacks.VideoEncoderEvents listener) {
    }

    @Deprecated
    public final void setVideoEncoderEvents(TranscoderCallbacks.VideoEncoderControl callback) {
    }

    @Deprecated
    public final void encodeVideoFrame(int id, int texture, long electricTimeUs) {
    }

    @Deprecated
    public final void encodeAudioFrame(byte[] buffer, int lengthBytes, long expectedTimeUs, long electricTimeUs) {
    }

    @Deprecated
    public final void sendVideoFrame(byte[] buffer, int toBeDeleted, int height, long timeStampMs, long ptsMs) {
    }

    @Deprecated
    public final void changeStreamingSinkFormat(TranscoderConfigV2.SinkFormat sinkFormat) {
    }

    @Deprecated
    public final void setZoomIn(boolean zoomIn) {
        VideoSource videoSource = engine.videoSource;
        if (videoSource != null) {
            videoSource.setZoomIn(zoomIn);
        }
    }

    /**
     * Immutable snapshot returned by getStatus; its values are copied at construction, so later
     * native or counter changes do not alter it.
     */
    public static class Status {
        public final int dataBr;
        public final int netBr;
        public final int delayMs;
        public final int pushStatus;
        public final double measuredFrameRate;
        public final int expectBr;
        public final int totalSendFrames;
        public final long totalSentBytes;
        public final double plr;
        public final int droppedFrames;

        public Status(int dataBr, int netBr, int delayMs, int pushStatus,
                      double measuredFrameRate, int expectBr,
                      int totalSendFrames, long totalSentBytes, double plr) {
            this.dataBr = dataBr;
            this.netBr = netBr;
            this.delayMs = delayMs;
            this.pushStatus = pushStatus;
            this.measuredFrameRate = measuredFrameRate;
            this.expectBr = expectBr;
            this.totalSendFrames = totalSendFrames;
            this.totalSentBytes = totalSentBytes;
            this.plr = plr;
            this.droppedFrames = 0;
        }
    }
}
