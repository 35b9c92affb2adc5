/*
 * Abstract base for the encoder back ends that VideoEncoder drives and swaps at run time. It keeps
 * the VideoConfig a back end was built with, a frame-rate limiter whose interval comes from the
 * configured fps, and volatile output size, rotation and running fields that control methods
 * update. Subclasses implement encoding, flushing, draining and the start/stop/close lifecycle;
 * the @CallSuper hooks must call super so the limiter and shared fields stay current. VideoConfig
 * is an AutoValue value type built through its builder, usually seeded from a VEConfig by
 * fromVEConfig.
 */
package com.ixnefen.transcoder.encoder;

import android.opengl.EGLContext;
import android.support.annotation.CallSuper;
import android.view.Surface;

import com.google.auto.value.AutoValue;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.utils.ThrottleLogger;

public abstract class SecondaryFrameConsumer {
  /**
   * Receives what the back end produces; VideoEncoder passes itself here when it creates each
   * consumer.
   */
  protected final EncoderOutput.FrameSink listener;
  public static final int MODE_SECONDARY = 2;
  public static final int MODE_PRIMARY = 1;

  protected final VideoConfig config;
  protected final FrameRateLimiter frameLimiter;
  /**
   * Volatile so that a value written by a control call is visible to the thread doing the encoding
   * without locking.
   */
  protected volatile int rotation;
  /**
   * Output size starts as the configured size and changes only through setOutputSize.
   */
  protected volatile int outputWidthValue;
  protected volatile int outputHeightValue;
  private volatile boolean running;

  protected volatile int profile;
  protected volatile int bframeFlag;
  protected volatile int fps;
  protected volatile int bitrate;
  protected final ThrottleLogger logThrottle = new ThrottleLogger(LOG_THROTTLE_COUNT);
  public static final int LOG_THROTTLE_COUNT = 25;
  /**
   * Integer division gives 125 ms.
   */
  public static final int MAX_ENCODE_WAIT_MS = 1000 / 8;

  protected SecondaryFrameConsumer(VideoConfig config, EncoderOutput.FrameSink listener) {
    this.config = config;
    // Interval in whole milliseconds, for example fps 30 gives 1000 / 30 = 33. An fps of 0 throws
    // ArithmeticException here, so the config must carry a positive frame rate.
    this.frameLimiter = new FrameRateLimiter(1000 / config.getFps());
    // The initial rotation value is taken from the config's profile field.
    this.rotation = config.getProfile();
    this.outputWidthValue = config.getWidth();
    this.outputHeightValue = config.getHeight();
    this.listener = listener;
  }

  @CallSuper
  public void setKeyIntervalSec(float keyIntervalSec) {
  }

  public abstract void setBitrate(int bitrate);

  public abstract void encodeFrame(VideoFrame frame);

  public abstract void flush();

  public abstract void release();

  public abstract void stop();

  public abstract void close(int timeout);

  public abstract Surface getEncoderSurface();

  public abstract void start(boolean start);

  /**
   * Does nothing by default; only back ends that render through EGL need to override it.
   */
  public void start(EGLContext context) {
  }

  public abstract void drainEncoder();

  public int outputWidth() {
    return outputWidthValue;
  }

  public int outputHeight() {
    return outputHeightValue;
  }

  @Override
  public String toString() {
    return "SecondaryFrameConsumer{" +
            "mConfig=" + config +
            '}';
  }

  @CallSuper
  public void resetFrameLimiter() {
    // Restarts the limiter's timing so the next frame is judged fresh rather than against the last
    // accepted one.
    frameLimiter.reset();
  }

  @CallSuper
  public void setFrameRate(int fps) {
    // Same integer conversion as the constructor: 25 fps gives 40 ms, and 0 fps throws.
    frameLimiter.setIntervalMs(1000 / fps);
  }

  @CallSuper
  public void setOutputSize(int width, int height) {
    this.outputWidthValue = width;
    this.outputHeightValue = height;
  }

  @CallSuper
  public void setRunning(boolean running) {
    this.running = running;
  }

  @CallSuper
  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  @CallSuper
  public void onOutputSizeChanged(int width, int height) {
  }

  @AutoValue
  public static abstract class VideoConfig {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getBitrate();

    public abstract int getBitrateMode();

    public abstract int getFps();

    public abstract float getKeyIntervalSec();

    public abstract int getProfile();

    public abstract int getBframeFlag();

    public abstract boolean isAudioEnabled();

    public abstract boolean isTextureInput();

    /**
     * Seeds a builder with B-frame flag 1, audio enabled and texture input off regardless of the
     * VEConfig, plus size, bitrate, fps and key interval copied from it. Profile and bitrate mode
     * are left unset, and AutoValue's build() throws IllegalStateException for unset properties,
     * so callers must set both before building.
     */
    public static VideoConfig.VideoConfigBuilder fromVEConfig(PslStreamingCallback.Cmd.VEConfig config) {
      return new AutoValue_SecondaryFrameConsumer_VideoConfig.Builder()
              .setBframeFlag(1)
              .setAudioEnabled(true)
              .setTextureInput(false)
              .setWidth(config.getWidth())
              .setHeight(config.getHeight())
              .setBitrate(config.getBitrate())
              .setFps(config.getFps())
              .setKeyIntervalSec(config.getKeyinterval_sec());
    }

    @AutoValue.Builder
    public abstract static class VideoConfigBuilder {
      public abstract VideoConfigBuilder setWidth(int width);

      public abstract VideoConfigBuilder setHeight(int height);

      public abstract VideoConfigBuilder setBitrate(int bitrate);

      public abstract VideoConfigBuilder setBitrateMode(int bitrateMode);

      public abstract VideoConfigBuilder setFps(int fps);

      public abstract VideoConfigBuilder setKeyIntervalSec(float keyIntervalSec);

      public abstract VideoConfigBuilder setProfile(int profile);

      public abstract VideoConfigBuilder setBframeFlag(int bframeFlag);

      public abstract VideoConfigBuilder setAudioEnabled(boolean audioEnabled);

      public abstract VideoConfigBuilder setTextureInput(boolean isInputTexture);

      public abstract VideoConfig build();
    }
  }

}
