// Stand-in for serenegiant's GLDrawer2D (com.serenegiant.glutils, not served by any registry):
// draws a texture as a full-frame quad, on screen or into a render texture. The stand-in has no
// GL program: drawing does nothing and drawToTex returns its render texture.
package com.serenegiant.glutils;

public class GLDrawer2D {

    private final float[] vertices;
    private final float[] texcoord;
    private final boolean isOES;
    private int renderTexId = -1;
    private int renderWidth;
    private int renderHeight;
    private boolean released;

    public GLDrawer2D(float[] vertices, float[] texcoord, boolean isOES) {
        this.vertices = vertices;
        this.texcoord = texcoord;
        this.isOES = isOES;
    }

    /** A new texture for the drawer's source. */
    public int initTex() {
        return GLHelper.newTextureId();
    }

    /** Sets up the width x height texture that drawToTex renders into. */
    public void initRenderTex(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        renderTexId = GLHelper.newTextureId();
    }

    /** Draws texId (and overlay texId2 when not -1) to the current surface. */
    public void draw(int texId, int texId2, float[] mvpMatrix, float[] texMatrix, float[] texMatrix2, int offset) {
    }

    /** Draws texId into the render texture and returns that texture's id. */
    public int drawToTex(int texId, float[] texMatrix, int offset, int width, int height, int flags) {
        if (renderTexId == -1) {
            initRenderTex(width, height);
        }
        return renderTexId;
    }

    public void release() {
        released = true;
        renderTexId = -1;
    }
}
