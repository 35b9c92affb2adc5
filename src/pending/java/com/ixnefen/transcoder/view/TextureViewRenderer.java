package com.ixnefen.transcoder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.GlRectDrawer;
import com.ixnefen.third_party.RendererCommon;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.third_party.VideoSink;
import com.ixnefen.third_party.k;
import com.ixnefen.third_party.t;
import com.ixnefen.transcoder.PSLog;

import java.util.concurrent.CountDownLatch;

/**
 * Displays video frames on a TextureView and forwards the surface texture callbacks
 * to the given listener.
 */
public class TextureViewRenderer extends TextureView
        implements TextureView.SurfaceTextureListener, VideoSink {
    private static final String TAG = "TextureViewRenderer";

    private final TextureView.SurfaceTextureListener surfaceTextureListener;

    private final t eglRenderer;

    // Accessed only on the main thread.
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure =
            new RendererCommon.VideoLayoutMeasure();

    private final String resourceName;

    /**
     * surfaceTextureListener is called without a null check in every surface callback, so it must
     * not be null.
     */
    public TextureViewRenderer(Context context, SurfaceTextureListener surfaceTextureListener,
                               int writeMode, boolean forPush) {
        super(context);
        this.surfaceTextureListener = surfaceTextureListener;
        // Resolved once here; a later setId does not change the log prefix.
        resourceName = getResourceName();
        eglRenderer = new t(resourceName, writeMode, forPush);
        // The view listens to its own SurfaceTexture and forwards each event to
        // surfaceTextureListener.
        setSurfaceTextureListener(this);
    }

    /**
     * Initialize this class, sharing resources with |sharedContext|, using the plain config
     * and a default drawer.
     */
    public void init(EglBase.Context sharedContext,
                     RendererCommon.RendererEvents rendererEvents) {
        // Each call creates a new GlRectDrawer and must run on the main thread, like the full
        // overload.
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    /**
     * Initialize this class, sharing resources with |sharedContext|. The custom |drawer| will be
     * used for drawing frames.
     */
    public void init(EglBase.Context sharedContext,
                     RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes,
                     RendererCommon.GlDrawer drawer) {
        ThreadUtils.checkIsOnMainThread();
        eglRenderer.a(
                sharedContext, rendererEvents, configAttributes, drawer);
    }

    public void release() {
        eglRenderer.a();
    }

    /**
     * Register a callback to be invoked when a new video frame has been received.
     *
     * @param listener    The callback to be invoked.
     * @param scale       The scale passed to the renderer for this listener.
     * @param drawerParam Custom drawer to use for this frame listener.
     */
    public void addFrameListener(
            k.b listener, float scale, RendererCommon.GlDrawer drawerParam) {
        eglRenderer.a(listener, scale, drawerParam);
    }

    /**
     * Register a callback to be invoked when a new video frame has been received.
     *
     * @param listener The callback to be invoked.
     * @param scale    The scale passed to the renderer for this listener.
     */
    public void addFrameListener(k.b listener, float scale) {
        eglRenderer.a(listener, scale);
    }

    public void removeFrameListener(k.b listener) {
        eglRenderer.a(listener);
    }

    public void setMirror(boolean mirror) {
        eglRenderer.a(mirror);
    }

    public void setScaleType(int scaleType) {
        eglRenderer.a(scaleType);
    }

    public void updateOrientation(int deviceOrientation) {
        eglRenderer.b(deviceOrientation);
    }

    /**
     * Set how the video will fill the allowed layout area.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        ThreadUtils.checkIsOnMainThread();
        videoLayoutMeasure.setScalingType(scalingType);
        requestLayout();
    }

    /**
     * Set how the video will fill the allowed layout area.
     */
    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
                               RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        videoLayoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        requestLayout();
    }

    /**
     * Limit render framerate to the given FPS.
     */
    public void setFpsReduction(float fps) {
        eglRenderer.a(fps);
    }

    public void disableFpsReduction() {
        eglRenderer.c();
    }

    public void pauseVideo() {
        eglRenderer.d();
    }

    // VideoSink interface.
    @Override
    public void onFrame(VideoFrame frame) {
        eglRenderer.onFrame(frame);
    }

    // View layout interface.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        // The renderer gets the laid-out size; left 0 and right 720 give a width of 720.
        eglRenderer.a(right - left, bottom - top);
    }

    // TextureView.SurfaceTextureListener implementation.
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        logD("onSurfaceTextureAvailable: " + surface + " size: " + width + "x" + height);
        ThreadUtils.checkIsOnMainThread();
        // The renderer receives the surface before the outside listener is told about it.
        eglRenderer.a(surface);
        surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        logD("onSurfaceTextureSizeChanged: " + surface + " size: " + width + "x" + height);
        surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        logD("onSurfaceTextureDestroyed: " + surface);
        ThreadUtils.checkIsOnMainThread();
        // The outside listener is told first; the wait on the renderer comes afterwards.
        surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        // Wait up to 8 seconds for the renderer to run the completion callback.
        final CountDownLatch completionLatch = new CountDownLatch(1);
        eglRenderer.a(completionLatch::countDown);
        // The main thread is blocked until the countDown passed above runs or 8000 ms pass; a
        // timeout is only logged.
        if (!ThreadUtils.awaitUninterruptibly(completionLatch, 8000L)) {
            PSLog.e(TAG, "onSurfaceTextureDestroyed timeout");
        }
        // Returning true lets TextureView release the SurfaceTexture, so nothing may draw into it
        // afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        surfaceTextureListener.onSurfaceTextureUpdated(surface);
    }

    private String getResourceName() {
        try {
            // getResourceEntryName throws for View.NO_ID or an unknown id, and the catch turns
            // that into an empty name.
            return getResources().getResourceEntryName(getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void clearImage() {
        eglRenderer.e();
    }

    private void logD(String message) {
        // With an empty resourceName, each message starts with ": ".
        PSLog.s(TAG, resourceName + ": " + message);
    }
}
