package com.ixnefen.transcoder;

import android.graphics.SurfaceTexture;
import android.support.annotation.UiThread;

/**
 * <p>Callback container for transcoder.</p>
 */
public interface TranscoderCallbacks {
    interface CreateSurfaceTextureCallback {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
    }

    interface ScheduledScreenshotCallback {
        void onSuccess(int id, String path);

        void onFail(int id, Throwable throwable);

        void onCancel(int id);
    }

    @UiThread
    interface PreviewCallback {
        /**
         * <p>Called when preview size is changed.</p>
         *
         * @param previewWidth  Preview width in pixels.
         * @param previewHeight Preview height in pixels.
         */
        void onPreviewSizeChanged(int previewWidth, int previewHeight);
    }

    @UiThread
    interface ErrorCallback {
        /**
         * <p>Called on fatal errors.</p>
         *
         * @param errorCode Error code
         */
        void onFatalError2(int errorCode);

        /**
         * Codes 1000 to 1006 match the deprecated constants in StatusCallback, so a code can be
         * compared against either set. Codes 1007 to 1009 exist only here.
         */
        int ERR_PERMISSION = 1000;
        int ERR_CAMERA_OP_FAIL = 1001;
        int ERR_AUDIO_RECORD_FAIL = 1002;
        int ERR_INIT_SDK_FAIL = 1003;
        int ERR_NO_CODEC = 1004;
        int ERR_CODEC_FAIL = 1005;
        int ERR_THREAD_OPERATION = 1006;
        int ERR_SCREENCAST_FAIL = 1007;
        int ERR_GL_OP_FAIL = 1008;
        int ERR_UAC_FAIL = 1009;
    }

    /**
     * Every method has an empty default, so implementers override only what they need. Only
     * onStreamingEvent forwards its new overload to the deprecated one. The two-argument
     * onCaptureStatusChanged and onNetworkStatusChanged do not call their one-argument versions.
     */
    @UiThread
    interface StatusCallback {
        /**
         * <p>Status callback for push stream.</p>
         *
         * @param event One of <code>StatusCallback.PS_STREAMING_EVENT_*</code>
         */
        @Deprecated
        default void onStreamingEvent(int event) {
        }

        /**
         * <p>Called when some streaming has started/failed/succeeded.</p>
         *
         * @param id    Id of streaming
         * @param event One of <code>StatusCallback.PS_STREAMING_EVENT_*</code>
         */
        default void onStreamingEvent(int id, int event) {
            // Drops id and forwards to the deprecated overload. Implementations that override only
            // onStreamingEvent(int) still receive events, and overriding this method is the only
            // way to get the id.
            onStreamingEvent(event);
        }

        /**
         * <p>Capture status callback.</p>
         *
         * @param status Capture status
         */
        @Deprecated
        default void onCaptureStatusChanged(int status) {
        }

        /**
         * <p>Called when the capture status is changed.</p>
         *
         * @param mediaType Capture type
         * @param status    Capture status
         */
        default void onCaptureStatusChanged(int mediaType, int status) {
        }

        /**
         * <p>Network status Callback.</p>
         *
         * @param status Network status
         */
        @Deprecated
        default void onNetworkStatusChanged(int status) {
        }

        /**
         * <p>Called when network status changed.</p>
         *
         * @param id     Id of streaming
         * @param status Network status
         */
        default void onNetworkStatusChanged(int id, int status) {
        }

        /**
         * <p>Called when fatal error occurs.</p>
         *
         * @param errorCode Error code
         */
        @Deprecated
        default void onFatalError(int errorCode) {
        }

        default void onDelayTooLarge(int id, int delay) {
        }

        /**
         * Streaming events use 2000 to 2003, so they never collide with the 1000-range error
         * codes.
         */
        int PS_STREAMING_EVENT_PUSH_SUCCESS = 2000;
        int PS_STREAMING_EVENT_REPUSH_SUCCESS = 2001;
        int PS_STREAMING_EVENT_PUSH_START = 2002;
        int PS_STREAMING_EVENT_PUSH_FAIL = 2003;

        @Deprecated
        int ERR_PERMISSION = 1000;
        @Deprecated
        int ERR_CAMERA_OP_FAIL = 1001;
        @Deprecated
        int ERR_AUDIO_RECORD_FAIL = 1002;
        @Deprecated
        int ERR_INIT_SDK_FAIL = 1003;
        @Deprecated
        int ERR_NO_CODEC = 1004;
        @Deprecated
        int ERR_CODEC_FAIL = 1005;
        @Deprecated
        int ERR_THREAD_OPERATION = 1006;
    }

    interface MscStatusCallback {
        void onMscStatus(int status);
    }

    /**
     * Adds nothing to VideoEncoderControl, so implementing either interface requires the same
     * three methods.
     */
    @Deprecated
    interface VideoEncoderEvents extends VideoEncoderControl {
    }

    interface VideoEncoderControl {
        void changeFps(int fps);

        void requestKeyFrame();

        void changeBitRate(int newBit);
    }

    /**
     * <p>Callback for audio.</p>
     */
    interface AudioCaptureCallback {
        /**
         * <p>Called when the audio capture is started.</p>
         */
        void onAudioCaptureStarted();

        /**
         * <p>Called when an audio frame is captured.</p>
         *
         * @param epcm        PCM data for current frame
         * @param pts         PTS for current frame
         * @param ptsType     PTS type for current frame
         * @param sampleCount Samples per channel for current frame
         * @param isMute      Is capture in mute status
         */
        void onAudioCaptured(byte[] epcm, int pts, long ptsType, long sampleCount, boolean isMute);
    }

    /**
     * Status values are not contiguous. 0 means success, 11 to 13 and 31 to 32 are specific
     * conditions, and -1 is used when both audio and video data are missing.
     */
    int PSL_STATUS_SUCCESS = 0;
    int PSL_STATUS_NO_VIDEO_DATA = 31;
    int PSL_STATUS_DELAY_TOO_LARGE = 11;
    int PSL_STATUS_NO_AUDIO_DATA = 32;
    int PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA = -1;
    int PSL_STATUS_NETWORK_FAILED = 12;
    int PSL_STATUS_PERFORMANCE_NOT_ENOUGH = 13;
}
