/*
 * Turns each captured camera frame, delivered as a GL texture, into the texture handed back to the
 * Zego client. onProcessCallback works in one of two modes. When a pause picture is set, the
 * camera frame is replaced by a PNG, centred by a texture matrix, with a second PNG drawn over it
 * while the sound level polled by a background thread is above 10. Otherwise the frame is rotated,
 * run through SenseTime beauty processing when beauty is enabled with a nonzero parameter, and
 * copied through a shared GLDrawer2D. Setters only store fields and raise flags (isFirstRender,
 * mCurBeautyChanged, mCurFaceChanged), which the render callback acts on at its next frame.
 */
package com.quavatro.meelivevideo.zego;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.quavatro.meelivevideo.YUVTools;
import com.quavatro.meelivevideo.meishe.EGLHelper;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLHelper;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import sensetime.FrameConfig;
import sensetime.SenseTimeImpl;
import sensetime.SenseTimeRenderCallback;
import sensetime.SenseTimeServer;
import sensetime.ShaderMagic;
import sensetime.glutils.GlUtil;
import sensetime.glutils.TextureRotate;

public class VideoFilterGlTexture2dDemo extends ZegoVideoFilter {

    /**
     * Four corners of a full-screen quad as x,y pairs, matched index by index with TEXCOORD for
     * every GLDrawer2D made here.
     */
    private static final float[] VERTICES = {1.0f, 1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            -1.0f, -1.0f};
    /**
     * Texture coordinate for each corner in VERTICES; corner (1,1) maps to (1,1) and (-1,-1) to
     * (0,0), so the image is drawn unflipped.
     */
    private static final float[] TEXCOORD = {1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f};
    private Client mClient = null;
    /**
     * Output texture and framebuffer of the beauty path; 0 means not yet made. They are created on
     * the first beauty frame, and deleted on each first render and in stopAndDeAllocate so that
     * they are rebuilt at the current size.
     */
    private int mTextureId = 0;
    private int mFrameBufferId = 0;
    private TextureRotate textureRotate;
    /**
     * Identity matrix passed to drawToTex in the beauty path, so the drawer copies the texture
     * without moving it.
     */
    private float[] transformationMatrix = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    protected ZegoLiveRoom mCurZegoLiveRoom = null;

    private int mWidth = 0;
    private int mHeight = 0;

    private boolean mIsSendPic = false;
    /**
     * -1 means no picture texture is loaded; stopAndDeAllocate and reloads only delete ids that
     * are not -1.
     */
    private int sendPicTexId = -1;
    private int sendHLPicTexId = -1;
    private GLDrawer2D mDrawer = null;
    /**
     * mTexMatrix carries the centring crop for the pause picture; mTexHLMatrix is reset to
     * identity for the overlay picture.
     */
    private final float[] mTexMatrix = new float[16];
    private final float[] mTexHLMatrix = new float[16];
    /**
     * Runs the sound-level polling loop that setSendPic starts.
     */
    private ExecutorService mThreadPool = ShadowExecutors.newCachedThreadPool("\u200bcom.quavatro.meelivevideo.zego.VideoFilterGlTexture2dDemo");

    /**
     * Volatile because the polling thread writes these values and the render thread reads them.
     */
    private volatile float mCurAudioLevel = 0;
    private volatile boolean needRefreshAudioLevel = false;
    private boolean isPublishAudioMute = false;
    private ByteBuffer buffer;

    /**
     * Single framebuffer used only by readPixels; framebufferLock guards it against
     * allocateAndStart and releaseGL.
     */
    protected int[] mFrameBuffers = null;
    private Object framebufferLock = new Object();

    /**
     * Set again whenever the SenseTime instance, the camera facing or the session changes, so the
     * next camera frame rebuilds rotation, beauty state and buffers at that frame's size.
     */
    private boolean isFirstRender = true;
    private SenseTimeImpl mSenseTime;
    private SenseTimeServer mSenseTimeServer;
    private int mFormat = ImageFormat.YV12;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mOrientation;
    private int mScreenWidth, mScreenHeight;
    private ShaderMagic mShaderMagic = new ShaderMagic();

    private float mCurSkin = 0;
    private float mCurSmooth = 0;
    private float mCurWhiten = 0;
    private float mCurLargeEye = 0;
    private float mCurShrinkFace = 0;
    private float mCurShrinkJaw = 0;
    private boolean mEnBeauty = false;
    /**
     * Dirty flags read by setBeautyIntoSenseTime, which clears them once the values reach the
     * beauty controller.
     */
    private boolean mCurBeautyChanged = false;
    private boolean mCurFaceChanged = false;

    private boolean isBeautyInitOk;
    private String mSendPicPath;
    private String mPreSendPicPath;
    private boolean mIsFourVideo = false;
    private String mSendHLPicPath;


    public void setIsPublishAudioMute(boolean isPublishAudioMute){
        this.isPublishAudioMute = isPublishAudioMute;
    }

    public void setZegoLiveRoom(ZegoLiveRoom liveRoom) {
        mCurZegoLiveRoom = liveRoom;
    }

    /**
     * Stores the picture paths; the render thread loads them in onProcessCallback. The first call
     * starts the polling loop, and needRefreshAudioLevel keeps later calls from starting a second
     * one until stopAndDeAllocate clears it.
     */
    public void setSendPic(boolean mIsSend, String path, String pathHL){
        Log.e("ljc","VideoFilterGlTexture2dDemo setSendPic isSend="+mIsSend);
        mSendPicPath = path;
        mIsSendPic = mIsSend;
        mSendHLPicPath = pathHL;
        //启动生成声音大小线程
        if(!needRefreshAudioLevel){
            needRefreshAudioLevel = true;
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Samples the capture sound level every 300 ms; an interrupt is only printed,
                    // and polling goes on while the flag stays true.
                    while(needRefreshAudioLevel){
                        if(mCurZegoLiveRoom != null){
                            mCurAudioLevel = mCurZegoLiveRoom.getCaptureSoundLevel();
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("ljc", "a level thread out");
                }
            });
        }
    }

    public void setmSenseTime(SenseTimeImpl sst){
        Log.e("ljc","setmSenseTime");
        // Forces initBeauty to run with the new instance on the next camera frame.
        isFirstRender = true;
        this.mSenseTime = sst;
        mSenseTimeServer = sst.getSenseTimeServer();
    }

    public SenseTimeImpl getmSenseTime(){
        Log.e("ljc","getmSenseTime");
        return mSenseTime;
    }

    /**
     * The format argument is only logged; mFormat stays YV12. Width and height are kept as the
     * screen size for FrameConfig and ShaderMagic.
     */
    public void setCaptureParams(int width, int height, int format, int facing ,int orientation){
        Log.e("ljc","setCaptureParams:screenWidth=" + width + ",screenHeight=" + height+ ",format=" + format+ ",facing=" + facing + ",orientation=" + orientation);

        mScreenWidth = width;
        mScreenHeight = height;
        mFacing = facing;
        mOrientation = orientation;
    }

    public void switchFacing(int facing ,int orientation){
        Log.e("ljc","switchFacing:facing=" + facing + ",orientation=" + orientation);
        mFacing = facing;
        mOrientation = orientation;
        isFirstRender = true;
    }

    /**
     * Returns false only when no SenseTime instance has been set. The frame size, format,
     * orientation and screen size go into FrameConfig, and the shader and callback are wired to
     * the server. The server is started only above API 18, and isBeautyInitOk records whether it
     * came up.
     */
    private boolean initBeauty(int width, int height){
        Log.e("ljc","initBeauty:width=" + width + ",height=" + height);
        if(mSenseTime == null){
            Log.e("ljc","initBeauty fail!");
            return false;
        }
        if (mSenseTimeServer == null)
            mSenseTimeServer = mSenseTime.getSenseTimeServer();

        FrameConfig frameConfig = new FrameConfig(width, height, mFormat, mOrientation,
                mScreenWidth, mScreenHeight);
        // Any facing other than 0 (CAMERA_FACING_BACK) counts as front-facing.
        frameConfig.frontFacing = (mFacing != 0);

        if (mSenseTime != null) {
            mSenseTime.setShaderMagic(mShaderMagic);
        }
        // The first flag is true unless the format is NV21, so with mFormat fixed at YV12 it is
        // always true.
        mShaderMagic.init((mFormat != ImageFormat.NV21), width, height,
                mScreenWidth, mScreenHeight);
        mShaderMagic.setOrientation(mOrientation, false);

        if (mSenseTimeServer != null) {
            mSenseTimeServer.setRenderCallback(mSTRenderCallback);
            mSenseTimeServer.setFrameConfig(frameConfig);
            mSenseTimeServer.prepare(null);
            mSenseTimeServer.setEnabled(true);
        }

        if (Build.VERSION.SDK_INT > 18) {
            if (mSenseTimeServer != null) {
                mSenseTimeServer.start(null);
                isBeautyInitOk = mSenseTimeServer.isInitialized();
                Log.e("ljc","isBeautyInitOk=" + isBeautyInitOk);
            }
        }

        mSenseTime.getBeautyController();
        return true;
    }

    /**
     * Marks both groups dirty, so the next frame sends either the stored values or zeros to the
     * controller.
     */
    public void enableBeauty(boolean isEnable){
        mEnBeauty = isEnable;
        mCurBeautyChanged = true;
        mCurFaceChanged = true;
    }

    public void setBeautyParams(float skin, float smooth, float whiten){
        Log.e("ljc","setBeautyParams:skin" + skin + ",smooth=" + smooth+ ",whiten=" + whiten);

        mCurSkin = skin;
        mCurSmooth = smooth;
        mCurWhiten = whiten;

        mCurBeautyChanged = true;
    }

    public void setFaceParams(float largeEye, float shrinkFace, float shrinkJaw){
        Log.e("ljc","setFaceParams:largeEye" + largeEye + ",ShrinkFace=" + shrinkFace + ",ShrinkJaw=" + shrinkJaw);

        mCurLargeEye = largeEye;
        mCurShrinkFace = shrinkFace;
        mCurShrinkJaw = shrinkJaw;

        mCurFaceChanged = true;
    }

    /**
     * Sends skin, smooth and whiten as indexes 0 to 2 and the face-shape values as 3 to 5, or
     * zeros while beauty is disabled. A flag is cleared only when a controller exists, so changes
     * made before SenseTime is ready are retried on later frames.
     */
    private void setBeautyIntoSenseTime(){
        if(mCurBeautyChanged && mSenseTime != null){
            if (mSenseTime.getBeautyController() != null) {
                mCurBeautyChanged = false;
                mSenseTime.getBeautyController().setBeautyParam(0, mEnBeauty ? mCurSkin
                        : 0);
                mSenseTime.getBeautyController().setBeautyParam(1, mEnBeauty ? mCurSmooth
                        : 0);
                mSenseTime.getBeautyController().setBeautyParam(2, mEnBeauty ? mCurWhiten
                        : 0);
            }
        }
        if(mCurFaceChanged && mSenseTime != null){
            if(mSenseTime.getBeautyController() != null){
                mCurFaceChanged = false;
                Log.e("ljc","setFaceParams:mCurLargeEye=" + mCurLargeEye + ",mCurShrinkFace=" + mCurShrinkFace+ ",mCurShrinkJaw=" + mCurShrinkJaw);
                mSenseTime.getBeautyController().setBeautyParam(3, mEnBeauty ? mCurLargeEye : 0);
                mSenseTime.getBeautyController().setBeautyParam(4, mEnBeauty ? mCurShrinkFace : 0);
                mSenseTime.getBeautyController().setBeautyParam(5, mEnBeauty ? mCurShrinkJaw : 0);
            }
        }
    }

    public void setFourVideo( boolean isFour){
        Log.e("ljc","setFourVideo isFour=" + isFour );
        mIsFourVideo = isFour;
    }

    /**
     * 用于捕获纹理转为byte[]
     */
    private void readPixels(int texName,
                            ByteBuffer pixelBuffer, int width, int height){
        // Attaches texName to mFrameBuffers[0], reads width*height RGBA bytes into pixelBuffer,
        // then detaches it and rebinds the default framebuffer. This needs allocateAndStart to
        // have created the framebuffer and pixelBuffer to hold width*height*4 bytes.
        synchronized (framebufferLock) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            EGLHelper.checkGlError("glBindFramebuffer");

            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    texName, 0);
            EGLHelper.checkGlError("glFramebufferTexture2D");

            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            EGLHelper.checkGlError("glReadPixels");

            // Detaching leaves the shared framebuffer holding no reference to the caller's texture
            // between reads.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    0, 0);
            EGLHelper.checkGlError("glFramebufferTexture2D0");

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            EGLHelper.checkGlError("glBindFramebuffer0");
        }
    }

    /**
     * Deletes the read-back framebuffer and nulls the array, so the next allocateAndStart
     * generates a new one.
     */
    public void releaseGL(){
        Log.e("ljc","releaseGL");
        synchronized (framebufferLock) {
            if (mFrameBuffers != null && mFrameBuffers.length > 0
                    && mFrameBuffers[0] > 0) {
                GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
                EGLHelper.checkGlError("glDeleteFramebuffers2");
            }
            mFrameBuffers = null;
        }
    }

    private SenseTimeRenderCallback mSTRenderCallback = new SenseTimeRenderCallback() {
        @Override
        public void onStRenderOpened() {
        }

        @Override
        public void onStRenderClosed() {
        }
    };

    /**
     * Keeps the client, resets the size fields and creates the read-back framebuffer if none
     * exists; a GL context must be current, because glGenFramebuffers runs here.
     */
    @Override
    protected void allocateAndStart(Client client) {
        Log.e("ljc", "allocateAndStart in tex2d");
        mClient = client;
        mWidth = 0;
        mHeight = 0;
        synchronized (framebufferLock) {
            if (mFrameBuffers == null) {
                mFrameBuffers = new int[1];
                GLES20.glGenFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
                EGLHelper.checkGlError("glGenFramebuffers");
                Log.e("ljc","mFrameBuffers[0]=" + mFrameBuffers[0]);
            }
        }
    }

    /**
     * Stops the polling loop and frees the beauty output texture and framebuffer, the drawer and
     * both picture textures. The read-back framebuffer is left to releaseGL. mPreSendPicPath is
     * cleared so pictures reload next session, and mClient must already be set by
     * allocateAndStart.
     */
    @Override
    protected void stopAndDeAllocate() {
        needRefreshAudioLevel = false;

        Log.e("ljc", "stopAndDeAllocate in tex2d");
        if (mTextureId != 0) {
            int[] textures = new int[1];
            textures[0] = mTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
            mTextureId = 0;
        }
        if(mFrameBufferId != 0) {
            int[] frameBuffers = new int[1];
            frameBuffers[0] = mFrameBufferId;
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            mFrameBufferId = 0;
        }
        if(mDrawer != null){
            mDrawer.release();
            mDrawer = null;
        }
        if(sendPicTexId != -1 ){
            GLHelper.deleteTex(sendPicTexId);
            sendPicTexId = -1;
        }
        if(sendHLPicTexId != -1 ){
            GLHelper.deleteTex(sendHLPicTexId);
            sendHLPicTexId = -1;
        }
        mClient.destroy();
        mClient = null;
        mPreSendPicPath = null;
        isFirstRender = true;
    }

    /**
     * The byte-buffer input methods return placeholders; frames arrive as textures through
     * onProcessCallback.
     */
    @Override
    protected int dequeueInputBuffer(int width, int height, int stride) {
        return 0;
    }

    @Override
    protected void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestampNs) {

    }

    @Override
    protected ByteBuffer getInputBuffer(int index) { return null; }

    @Override
    protected SurfaceTexture getSurfaceTexture() { return null; }

    @Override
    protected int supportBufferType() {
        return 32;
    }

    /**
     * Picks the picture or camera path, then returns the final texName to the client with
     * premultiplied-alpha blending enabled.
     */
    @Override
    protected void onProcessCallback(int texName, int width, int height, long timestamp) {

        if (mIsSendPic) {
            // The paths are compared by reference, so pictures reload only when setSendPic passes
            // a different String object, even one with equal text.
            if (mSendPicPath != null && mSendPicPath != mPreSendPicPath) {
                mPreSendPicPath = mSendPicPath;
                // 创建Renderer
                if (mDrawer == null) {
                    mDrawer = new GLDrawer2D(VERTICES, TEXCOORD, false);
                    mDrawer.initRenderTex(width, height);
                }
                // do rendered texture
                int[] widthHeight = GLHelper.loadTextureFromPNG(null, mSendPicPath, null);
                // Read here as {texture id, picture width, picture height}; on null the previous
                // picture texture and matrix are kept.
                if (widthHeight != null) {
                    if (sendPicTexId != -1) {
                        GLHelper.deleteTex(sendPicTexId);
                    }
                    sendPicTexId = widthHeight[0];
                    Log.e("ljc", "pic w:" + widthHeight[1] + " h:" + widthHeight[2] + " tex w:" + width + " h:" + height);
                    Matrix.setIdentityM(mTexMatrix, 0);
                    Matrix.setIdentityM(mTexHLMatrix, 0);

                    //居中
                    int curTexWidth = widthHeight[2] * width / height;
                    // curTexWidth is the picture width that matches the frame's aspect at full
                    // picture height. For a 720x1280 frame and a 1080x1080 picture, it is
                    // 1080*720/1280 = 607, so scaleX = 0.562 and disX = 236.5/1080 = 0.219, and
                    // only the middle columns are sampled.
                    if (curTexWidth < widthHeight[1]) {
                        float disX = ((float) (widthHeight[1] - curTexWidth) / 2.0f) / widthHeight[1];
                        float scaleX = ((float) curTexWidth / widthHeight[1]);
                        Log.e("ljc", "disX:" + disX + " scaleX:" + scaleX);
                        Matrix.scaleM(mTexMatrix, 0, scaleX, 1, 0);
                        Matrix.translateM(mTexMatrix, 0, disX, 0, 0);
                    } else if (curTexWidth > widthHeight[1]) {
                        float scale = ((float) widthHeight[1] / curTexWidth);
                        int curTexHeight = (int) (widthHeight[2] / scale);
                        float disY = ((float) (curTexHeight - widthHeight[2]) / 2.0f) / curTexHeight;
                        Matrix.scaleM(mTexMatrix, 0, 1, scale, 0);
                        Matrix.translateM(mTexMatrix, 0, 0, disY, 0);
                    }
                }
                // The overlay picture reloads only together with the main picture; if its load
                // fails, the old overlay stays.
                String imgNameHL = mSendHLPicPath;
                if (imgNameHL != null) {
                    // do rendered texture
                    int[] sendTex = GLHelper.loadTextureFromPNG(null, imgNameHL, null);
                    if (sendTex != null) {
                        if (sendHLPicTexId != -1) {
                            GLHelper.deleteTex(sendHLPicTexId);
                        }
                        sendHLPicTexId = sendTex[0];
                    }
                }
            }

            //发送推流暂停图片
            if(mDrawer != null) {
                // Drawing the pause picture replaces texName, so the camera frame is not sent.
                texName = mDrawer.drawToTex(sendPicTexId, mTexMatrix, 0, width, height, 0);
                // The overlay is drawn only while publishing audio is unmuted and the level is
                // above 10. In four-video mode with no overlay loaded, the plain picture stays.
                if (mCurZegoLiveRoom != null && !isPublishAudioMute && mCurAudioLevel > 10.0f) {
                    if (mIsFourVideo && sendHLPicTexId == -1) {
                        //四路视频 发送直播推流图片
                    } else {
                        //普通视频 或者 四路视频第一路 发送直播推流中静音图片
                        if (sendHLPicTexId > 0) {
                            texName = mDrawer.drawToTex(sendHLPicTexId, mTexHLMatrix, 0, width, height, 0);
                        }
                    }
                }
            }
        } else {
            // One-time setup per session or facing change. The back camera gets a different rotate
            // flag, beauty is initialised, and an RGBA buffer of width*height*4 bytes is made
            // (3,686,400 for 720x1280). Old output textures are dropped so they are recreated at
            // this size.
            if (isFirstRender) {
                Log.e("ljc","isFirstRender");
                isFirstRender = false;
                if (textureRotate != null  && textureRotate.isInit()) {
                    textureRotate.release();
                    textureRotate = null;
                }
                if (textureRotate == null) {
                    textureRotate = new TextureRotate();
                }
                if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    textureRotate.init(width, height, false, false, true);
                } else {
                    textureRotate.init(width, height, false, true, true);
                }

                initBeauty(width, height);

                if(buffer != null){
                    buffer = null;
                }
                buffer = ByteBuffer.allocate(width * height * 4);
                if (mDrawer == null) {
                    mDrawer = new GLDrawer2D(VERTICES, TEXCOORD, false);
                    mDrawer.initRenderTex(width, height);
                }
                if (mTextureId != 0) {
                    int[] textures = new int[1];
                    textures[0] = mTextureId;
                    GLES20.glDeleteTextures(1, textures, 0);
                    mTextureId = 0;
                }
                if (mFrameBufferId != 0) {
                    int[] frameBuffers = new int[1];
                    frameBuffers[0] = mFrameBufferId;
                    GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
                    mFrameBufferId = 0;
                }

                Log.e("ljc", "isBeautyInitOK:"+(mSenseTimeServer != null && mSenseTimeServer.isInitialized()));
            }

            //setinto sdk
            setBeautyIntoSenseTime();

            //begin do Beauty
            if (mEnBeauty &&
                    (!mEnBeauty || (mCurSkin != 0 || mCurSmooth != 0 || mCurWhiten != 0 || mCurLargeEye != 0 || mCurShrinkFace != 0 || mCurShrinkJaw != 0))) {
                // The enclosing condition reduces to beauty enabled and at least one parameter
                // nonzero. Otherwise, or while the server is uninitialised, the camera texture
                // passes through unchanged.
                if(mSenseTimeServer != null && mSenseTimeServer.isInitialized() ) {
                    int orientation = mOrientation;
                    int rotateTex = textureRotate.render(texName, orientation);
                    // With no face-shape value set, processing stays on the GPU. Otherwise the
                    // rotated pixels are read back, converted to YUV420 of width*height*3/2 bytes
                    // (1,382,400 for 720x1280), and passed with the texture to processFrame.
                    if (mCurLargeEye == 0 && mCurShrinkFace == 0 && mCurShrinkJaw == 0) {
                        texName = mSenseTimeServer.processTexture(rotateTex);
                        texName = mShaderMagic.draw(texName, false);
                    } else {
                        // 读取纹理像素并转为YUV420
                        ((Buffer) buffer).clear();
                        readPixels(rotateTex, buffer, width, height);
                        // readPixels moves the buffer position, so it is reset before the copy
                        // into rgba.
                        int capacity = buffer.capacity();
                        byte[] rgba = new byte[capacity];
                        ((Buffer) buffer).clear();
                        buffer.get(rgba, 0, capacity);
                        byte[] yuv = new byte[width * height * 3 / 2];
                        YUVTools.ARGBToYUV420(rgba, yuv, width, height);
                        texName = mSenseTimeServer.processFrame(yuv, rotateTex, false);
                        texName = mShaderMagic.draw(texName, false);
                    }

                    // The first pass creates the output texture at frame size on texture unit 1
                    // along with its framebuffer. Later passes bind that framebuffer, so the clear
                    // and draw go into it.
                    if (mTextureId == 0) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        mTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                        GlUtil.checkGlError("glTexImage2D");
                        mFrameBufferId = GlUtil.generateFrameBuffer(mTextureId);
                        GlUtil.checkGlError("generateFrameBuffer");
                    }
                    else {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                        GlUtil.checkGlError("glBindFramebuffer");
                    }

                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    if(mDrawer != null) {
                        texName = mDrawer.drawToTex(texName,
                                transformationMatrix,
                                0,
                                width,
                                height,
                                0);
                        GlUtil.checkGlError("drawToTex");
                    }
                }
            }
        }

        // Blend state is set with premultiplied-alpha factors and left enabled for the client's
        // own drawing on this context.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mClient.onProcessCallback(texName, width, height, timestamp);
    }

}
