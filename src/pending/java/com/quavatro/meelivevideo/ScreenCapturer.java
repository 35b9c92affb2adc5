/*
 * Mirrors a MediaProjection into a virtual display whose Surface feeds a SurfaceTexture, redraws
 * each frame with GLES on a pooled EGL thread, and hands the result to a VideoSender.
 * initScreenCapturer must run before startCapture, since onStart reads the size, projection,
 * texture transform and watermark that it stores. startCapture sets mIsRecording and submits the
 * DrawTask, whose draw runnable re-queues itself on every pass until stopCapture clears the flag;
 * it then calls releaseSelf, and onStop frees the GL objects and nulls gpuData. stopCapture polls
 * gpuData, so it blocks until that teardown has run. Frames go either straight into the hardware
 * encoder's input surface or into an offscreen surface that is read back as RGBA bytes.
 */
package com.quavatro.meelivevideo;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.EglTask;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenCapturer {
    /**
     * Full-screen quad given as four x,y corners. The two texture tables below differ only in y,
     * so TEXCOORD_ST samples the image flipped vertically relative to TEXCOORD_HD. ST is used on
     * the offscreen read-back path and HD on the encoder-surface path.
     */
    private static final float[] VERTICES = { 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f };
    private static final float[] TEXCOORD_HD = { 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
    private static final float[] TEXCOORD_ST = { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };

    private float mTexWscale;
    private float mTexHscale;
    private float mTexWtrans;
    private float mTexHtrans;
    private int mWidth, mHeight;
    VideoEvent.EventListener mEventListener;
    private String mWMPath = null;
    private Bitmap mWmBmp = null;
    private float mWMX, mWMY;
    private boolean useHardSurface = false;

    private MediaProjection mMediaProjection;

    public void setFreezeTimeout(long timeout) {
        mSCFreezeTimeout = timeout;
    }

    public void setEventListener(VideoEvent.EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * One static cached pool is shared by every instance; threads are named ScreenCapturer0,
     * ScreenCapturer1 and so on from a shared counter.
     */
    private static ExecutorService mThreadPool = ShadowExecutors.newOptimizedCachedThreadPool(new ThreadFactory() {
        AtomicInteger atomic = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new ShadowThread(r, "ScreenCapturer" + atomic.getAndIncrement(), "\u200bcom.quavatro.meelivevideo.ScreenCapturer$1");
        }
    }, "\u200bcom.quavatro.meelivevideo.ScreenCapturer");

    public void setUseHardSurface(boolean val) {
        useHardSurface = val;
    }

    public void setShowWaterMark(boolean val) {
        showWaterMark = val;
    }

    public void initScreenCapturer(MediaProjection mediaProjection, int width, int height,
                                   String wmPath, Bitmap wmBitmap, float wmX, float wmY,
                                   float wTrans, float hTrans, float wScale, float hScale) {
        mMediaProjection = mediaProjection;
        mWidth = width;
        mHeight = height;
        // Inverts the caller's scale and derives offsets for a scale-after-translate matrix. For
        // example, wScale 0.5 with wTrans 0 gives scale 2 and offset 0.5, mapping quad x from
        // -1..1 to -1..3, so the left edge stays put and the image is drawn at twice the viewport
        // width. The height offset has the opposite sign, so for height the top edge at 1 stays
        // fixed instead. With both scales at 1 and both translations at 0, the matrix stays
        // identity.
        mTexWscale = 1 / wScale;
        mTexHscale = 1 / hScale;
        mTexWtrans = 1.0f - 1.0f / mTexWscale - wTrans;
        mTexHtrans = -(1.0f - 1.0f / mTexHscale) + hTrans;

        mWMPath = wmPath;
        mWMX = wmX;
        mWMY = wmY;
        mWmBmp = wmBitmap;
    }

    public void setVideoSender(VideoSender videoSender) {
        mVideoSender = videoSender;
    }

    /**
     * A single DrawTask instance is created per capturer and resubmitted by each startCapture.
     */
    private final DrawTask mScreenCaptureTask = new DrawTask(null, 0);

    private final class DrawTask extends EglTask {
        private VirtualDisplay display;
        private EGLBase eglBase;
        private EGLBase.IEglSurface captureSurface;
        private GLDrawer2D mDrawer;
        /**
         * mbTexId stays -1 when no watermark texture loads, and that -1 is then passed to the
         * drawer as the second texture.
         */
        private int mTexId, mbTexId = -1;
        private SurfaceTexture mSourceTexture;
        private Surface mSourceSurface;
        private EGLBase.IEglSurface mEncoderSurface = null;
        private boolean needChangeEncodeSurface = false;
        private final float mTexMVPMatrix[] = new float[16];
        private final float mTexMatrix[] = new float[16];
        private final float mbTexMatrix[] = new float[16];
        private long intervals;
        private int pboId[] = new int[1];
        private int pboSize, glHandle;

        public DrawTask(EGLBase.IContext shared_context, int flags) {
            super(shared_context, flags);
        }

        private boolean LoadGlesV3() {
            glHandle = VideoEffect.glLoadGlesV3();
            if (glHandle != 0)
                return true;
            else
                return false;
        }

        /**
         * Time of the latest frame delivered by the virtual display; the draw loop compares it
         * with mSCFreezeTimeout to detect a stalled capture.
         */
        long lastOKTime = 0;
        private final SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                lastOKTime = System.currentTimeMillis();
            }
        };

        /**
         * Allocates one pixel-pack buffer of size bytes through the native loader, then unbinds it
         * so that later plain glReadPixels calls write to client memory rather than into the
         * buffer.
         */
        private void initPbo(int size) {
            pboSize = size;
            GLES30.glGenBuffers(1, pboId, 0);
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId[0]);
            VideoEffect.glBufferDataPBO(glHandle, GLES30.GL_PIXEL_PACK_BUFFER, pboSize, 0, GLES30.GL_DYNAMIC_READ);

            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

        }

        /**
         * Requires initPbo to have run. Reads the current framebuffer into the bound PBO at offset
         * 0, maps the whole buffer, copies it into gpuData (both are mWidth*mHeight*4 bytes), and
         * unmaps before unbinding.
         */
        private void readPbo() {
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId[0]);
            VideoEffect.glReadPixelsPBO(glHandle, 0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
            ByteBuffer tmpBuf = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, pboSize, GLES30.GL_MAP_READ_BIT);
            tmpBuf.rewind();
            tmpBuf.get(gpuData);
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        }

        @Override
        protected void onStart() {
            Log.e("ljc", "screen capture onStart 1");
            // Without the hardware surface, a separate version-3 EGL context built from this
            // task's context renders into an offscreen surface of the capture size for read-back.
            // With it, only the drawer is made here, and the output surface comes from the encoder
            // later.
            if (useHardSurface == false) {
                eglBase = EGLBase.createFrom(3, getContext(), false, 0, false);
                captureSurface = eglBase.createOffscreen(mWidth, mHeight);
                mDrawer = new GLDrawer2D(VERTICES, TEXCOORD_ST, true);
            } else
                mDrawer = new GLDrawer2D(VERTICES, TEXCOORD_HD, true);

            // The PBO is set up only when the native GLES3 loader returns a nonzero handle;
            // otherwise the draw loop falls back to GLES20.glReadPixels.
            if (LoadGlesV3()) {
                initPbo(mWidth * mHeight * 4);
            }
            mTexId = mDrawer.initTex();
            Matrix.setIdentityM(mTexMVPMatrix, 0);
            Matrix.setIdentityM(mTexMatrix, 0);
            Matrix.scaleM(mTexMVPMatrix, 0, mTexWscale, mTexHscale, 0f);
            Matrix.translateM(mTexMVPMatrix, 0, mTexWtrans, mTexHtrans, 0f);
            if (mWMPath != null || mWmBmp != null) {
                int[] texInfo = GLHelper.loadTextureFromPNG(null, mWMPath, mWmBmp);
                if (texInfo != null) {
                    mbTexId = texInfo[0];
                    int w = texInfo[1];
                    int h = texInfo[2];
                    // Watermark example: a 100-pixel-wide bitmap on a 400-wide capture gives
                    // wScale 0.25 and wTrans -3 + 4*mWMX. After scale-then-translate, the quad
                    // spans x from -1 to -0.5 when mWMX is 0, and each unit of mWMX shifts it by
                    // one unit of clip space. The look-at matrix is applied last to those
                    // vertices.
                    float wScale = (float) w / (float) mWidth;
                    float hScale = (float) h / (float) mHeight;
                    Log.e("ljc", "mbTexId:" + mbTexId);

                    float wTrans = 1.0f - 1.0f / wScale + mWMX / wScale;
                    float hTrans = 1.0f - 1.0f / hScale + mWMY / hScale;
                    Matrix.setIdentityM(mbTexMatrix, 0);
                    Matrix.setLookAtM(mbTexMatrix, 0, 0, 0, -1, 0f, 0f, 0f, 0f, -1.0f, 0.0f);
                    Matrix.scaleM(mbTexMatrix, 0, wScale, hScale, 0f);
                    Matrix.translateM(mbTexMatrix, 0, wTrans, hTrans, 0f);
                }
            }

            // The virtual display draws into mSourceSurface, which fills the external texture
            // mTexId. The listener only timestamps arrivals; the draw loop latches frames with
            // updateTexImage.
            mSourceTexture = new SurfaceTexture(mTexId);
            mSourceTexture.setDefaultBufferSize(mWidth, mHeight);
            mSourceSurface = new Surface(mSourceTexture);
            lastOKTime = System.currentTimeMillis();

            mSourceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener, null);

            gpuData = new byte[mWidth * mHeight * 4];
            gpuDataBuf = ByteBuffer.wrap(gpuData);
            // At the default fps of 15 this is 66 ms (the cast truncates 66.67), the longest the
            // loop waits between passes.
            intervals = (long) (1000.0f / fps);
            // The display uses density 1 and its callback runs on the main looper. Only onStopped
            // acts, reporting event 601 to the event listener.
            display = mMediaProjection.createVirtualDisplay("Capturing Display", mWidth, mHeight, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSourceSurface, mCallback, new Handler(Looper.getMainLooper()));
            Log.e("ljc", "screen capture onStart");
            // Starts the self-requeuing draw loop on this task's queue.
            queueEvent(mDrawTask);
        }

        ByteBuffer gpuDataBuf;

        private final Runnable mDrawTask = new Runnable() {
            @Override
            public void run() {

                // Waits up to intervals ms unless a draw was requested. stopCapture's notifyAll
                // under mSync ends the wait early, so shutdown is not delayed by a full interval.
                // An interrupt returns without re-queuing.
                synchronized (mSync) {
                    boolean rd = requestDraw;
                    if (!requestDraw) {
                        try {
                            mSync.wait(intervals);
                            rd = requestDraw;
                            requestDraw = false;
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }

                // Checked after the wait, so a stop issued during the wait leads straight to
                // releaseSelf.
                if (mIsRecording) {
                    mSourceTexture.updateTexImage();
                    mSourceTexture.getTransformMatrix(mTexMatrix);
                    requestDraw = false;

                    long curt = System.currentTimeMillis();
                    // report a frozen capture once no frame has arrived for mSCFreezeTimeout ms
                    if ((curt - lastOKTime) > mSCFreezeTimeout) {
                        Log.e("ljc", "sc frame update stoped timeout:" + (curt - lastOKTime));
                        // Resetting lastOKTime makes event 601 repeat at most once per timeout
                        // while frames stay missing, rather than on every pass.
                        lastOKTime = curt;
                        if (mVideoSender != null) {
                            mVideoSender.sendEvent(601);
                        }
                    }

                    // The encoder surface is built lazily once mVideoSender is set. The first pass
                    // only fetches the encoder through getHWEncoder; the next creates an EGL
                    // surface from its curEncoderSurface and registers a listener. When that
                    // listener fires, the old surface is released and rebuilt on the following
                    // pass.
                    if (useHardSurface == true) {
                        if (needChangeEncodeSurface) {
                            if (mEncoderSurface != null)
                                mEncoderSurface.release();
                            mEncoderSurface = getEgl().createFromSurface(mH264Encoder.curEncoderSurface);
                            needChangeEncodeSurface = false;
                            Log.e("ljc", "mEncoderSurface changed");
                            SDKToolkit.sdkLogString(5, "mEncoderSurface change:" + mEncoderSurface);
                        }
                        if (mEncoderSurface != null) {
                            mEncoderSurface.makeCurrent();
                            if (showWaterMark)
                                mDrawer.draw(mTexId, mbTexId, mTexMVPMatrix, mTexMatrix, mbTexMatrix, 0);
                            else
                                mDrawer.draw(mTexId, -1, mTexMVPMatrix, mTexMatrix, null, 0);
                            mEncoderSurface.swap();
                        } else if (mH264Encoder != null && mEncoderSurface == null) {
                            Log.e("ljc", "mEncoderSurface get");
                            SDKToolkit.sdkLogString(5, "sr get mEncoderSurface OK");
                            mH264Encoder.setSurfaceChnageListener(new H264Encoder.SurfaceChnageListener() {
                                @Override
                                public void onEncodeSurfaceChanged() {
                                    needChangeEncodeSurface = true;
                                }
                            });
                            mEncoderSurface = getEgl().createFromSurface(mH264Encoder.curEncoderSurface);
                        }
                        if (mVideoSender != null) {
                            mVideoSender.previewFrame(gpuData);
                            if (mH264Encoder == null)
                                mH264Encoder = (H264Encoder) mVideoSender.getHWEncoder();
                        }
                    } else {
                        // Draws into the offscreen surface, then copies its pixels into gpuData
                        // through the PBO when one is available, or through a direct glReadPixels
                        // otherwise, and hands the bytes to previewFrame.
                        captureSurface.makeCurrent();
                        mDrawer.draw(mTexId, mbTexId, mTexMVPMatrix, mTexMatrix, null, 0);
                        captureSurface.swap();

                        if (mVideoSender != null) {
                            gpuDataBuf.clear();
                            long startTime = System.currentTimeMillis();
                            if (glHandle != 0) {
                                readPbo();
                            } else {
                                GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, gpuDataBuf);
                            }
                            Log.e("ljc", "++++++++read pbo time:" + (System.currentTimeMillis() - startTime));
                            mVideoSender.previewFrame(gpuData);
                        }
                    }
                    // Switches back to the task's own context and clears it before the next pass
                    // is queued.
                    makeCurrent();
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glFlush();

                    queueEvent(this);
                } else {
                    releaseSelf();
                }
            }
        };

        @Override
        protected void onStop() {
            Log.e("ljc", "screen capture onStop 1");
            // The drawer is released while captureSurface is current, so its GL objects are
            // deleted in the context that made them. The second drawer check covers the hardware
            // path, which has no captureSurface.
            if (captureSurface != null) {
                captureSurface.makeCurrent();
                if (mDrawer != null) {
                    mDrawer.release();
                    mDrawer = null;
                }
                captureSurface.release();
                captureSurface = null;
            }
            if (mDrawer != null) {
                mDrawer.release();
                mDrawer = null;
            }
            if (mSourceSurface != null) {
                mSourceSurface.release();
                mSourceSurface = null;
            }
            if (mSourceTexture != null) {
                mSourceTexture.release();
                mSourceTexture = null;
            }
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }

            // Makes the task's own context current again before releasing the display. Nulling
            // gpuData last is what lets stopCapture return.
            makeCurrent();
            if (display != null)
                display.release();
            if (mMediaProjection != null) {
                mMediaProjection = null;
            }
            gpuData = null;
            Log.e("ljc", "screen capture onStop");
        }

        @Override
        protected boolean onError(Exception e) {
            return false;
        }

        @Override
        protected Object processRequest(int request, int arg1, int arg2, Object obj) {
            return null;
        }
    }

    /**
     * Must follow initScreenCapturer; it submits the same DrawTask each time.
     */
    public void startCapture() {
        mIsRecording = true;

        Log.e("ljc", "StartCapture 2");
        mThreadPool.execute(mScreenCaptureTask);
    }

    /**
     * Clears the flag and wakes the draw loop under mSync, then sleeps in 5 ms steps until onStop
     * has nulled gpuData, so the caller blocks until teardown finishes.
     */
    public void stopCapture() {
        synchronized (mSync) {
            mIsRecording = false;
            mSync.notifyAll();
        }

        // wait until the draw task has released its frame buffer
        while (gpuData != null) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }

    }

    /**
     * Declared volatile so that stopCapture's polling thread sees the null written by onStop on
     * the draw thread.
     */
    private volatile byte[] gpuData = null;
    int fps = 15;
    private final Object mSync = new Object();
    private boolean mIsRecording = false;
    private boolean requestDraw;
    private boolean showWaterMark = false;
    private VideoSender mVideoSender = null;
    private H264Encoder mH264Encoder = null;
    /**
     * Milliseconds without a new frame before event 601 is sent; it can be changed with
     * setFreezeTimeout.
     */
    private long mSCFreezeTimeout = 15000;

    private Handler mHandler = null;

    private final VirtualDisplay.Callback mCallback = new VirtualDisplay.Callback() {

        @Override
        public void onPaused() {
            Log.e("ljc", "mediaProjection onPaused");
        }

        @Override
        public void onResumed() {
            Log.e("ljc", "mediaProjection onResumed");
        }

        @Override
        public void onStopped() {
            Log.e("ljc", "mediaProjection onStopped");
            if (mEventListener != null)
                mEventListener.onVideoEvent(601);
        }
    };

    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            Log.e("ljc", "mediaProjection onStopped 2");
        }

    };
}
