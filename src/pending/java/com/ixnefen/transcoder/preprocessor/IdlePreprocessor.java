/*
 * A FramePreprocessor that leaves frames untouched: it takes its answers from
 * FramePreprocessorDefaults, declares an external OES texture target, and ignores the transcoder
 * and every surface lifecycle call.
 */
package com.ixnefen.transcoder.preprocessor;

import android.hardware.Camera;
import android.opengl.GLES11Ext;

import com.ixnefen.transcoder.Transcoder;

public class IdlePreprocessor implements FramePreprocessor {
    @Override
    public boolean needYuvData() {
        return FramePreprocessorDefaults.needYuvData(this);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        FramePreprocessorDefaults.onPreviewFrame(this, data);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        FramePreprocessorDefaults.onPreviewFrame(this, data, camera);
    }

    @Override
    public int getTargetType() {
        // Declares incoming textures as GL_TEXTURE_EXTERNAL_OES, the texture type that
        // SurfaceTexture produces.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {

    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public boolean needRotateDisplay() {
        return FramePreprocessorDefaults.needRotateDisplay(this);
    }

    /**
     * Returns -2 whatever the texture, size or timestamp, so callers must treat that value as no
     * output texture.
     */
    @Override
    public int preprocess(int texId, int previewWidth, int previewHeight, long timestamp) {
        // no processing done
        return -2;
    }
}
